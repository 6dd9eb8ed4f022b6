/*
 * Replacement for afinal's @Id annotation, written for this app from its uses: marks the key field
 * of a FinalDb entity; autoIncrement = true makes the key an INTEGER PRIMARY KEY AUTOINCREMENT whose
 * generated value FinalDb writes back into the entity.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

    /** True when the database assigns the key on insert. */
    boolean autoIncrement() default false;
}
