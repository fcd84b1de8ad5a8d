/*
 * Runtime-visible annotation on a type giving a database's name, schema version, model classes and
 * an optional array of Migration entries, empty by default.
 */
package com.syretix.gdk.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SQLDatabase {

    public int version();
    public String name();
    public Class<?>[] models();
    public Migration[] migrations() default {};
}
