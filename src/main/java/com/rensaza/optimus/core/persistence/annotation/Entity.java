/*
 * Runtime type annotation carrying an entity name, empty when not given.
 */
package com.rensaza.optimus.core.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类注解，用于说明实体类的名字
 * 
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {

	public String name() default "";
}
