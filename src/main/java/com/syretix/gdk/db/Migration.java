/*
 * Annotation describing one schema migration as an SQL string between two version numbers, kept in
 * class files but not readable by reflection at runtime.
 */
package com.syretix.gdk.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Migration {

    public int from();
    public int to();
    public String sql();

}
