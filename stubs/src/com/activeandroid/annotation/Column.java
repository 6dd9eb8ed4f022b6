/*
 * Replacement for ActiveAndroid's @Column annotation, written for this app from its calls: the
 * cache models use @Column and @Column(name = "...").
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Model field that is stored in a column. The column is named by name(), or by the
 * field's own name when name() is empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
