/*
 * Runtime marker for a primary-key field or method, with a flag that defaults to true for
 * generated keys.
 */
package com.rensaza.optimus.core.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类主键注解，用于说明实体类主键及是否自动生成
 * 
 */
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

	public boolean autogeneration() default true;
}
