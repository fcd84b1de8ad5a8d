/*
 * Runtime-visible annotation on fields or parameters that marks an SQL column, with an optional
 * name plus primary-key and auto-increment flags that default to false.
 */
package com.syretix.gdk.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface SQLColumn {

    public String name() default "";
    public boolean isPrimary() default false;
    public boolean autoIncrement() default false;
}
