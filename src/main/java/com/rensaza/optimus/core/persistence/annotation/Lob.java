/*
 * Runtime annotation for a field or method whose required value gives its LobType.
 */
package com.rensaza.optimus.core.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类大字段注解，用于说明字段的lob类型
 * 
 */
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Lob {

	public LobType value();
}
