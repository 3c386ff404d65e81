/*
 * Runtime type annotation giving a required table name, with catalog and schema defaulting to
 * empty.
 */
package com.rensaza.optimus.core.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	public String name();

	public String catalog() default "";

	public String schema() default "";

}
