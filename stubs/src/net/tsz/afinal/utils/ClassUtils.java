/*
 * Replacement for afinal's ClassUtils, written for this app from its calls: getTableName(Class),
 * used by LocalMessageOperater (and through FinalDb.getTableName by MyApplication and
 * PatientMgrModel) to build raw SQL.
 */
package net.tsz.afinal.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClassUtils {

    /** Every entity class whose table name was asked for, in first-asked order. */
    private static final Set<Class<?>> namedClasses = new LinkedHashSet<Class<?>>();

    private ClassUtils() {
    }

    /**
     * The table of an entity class: its full name with '.' replaced by '_'. FinalDb stores and
     * finds rows in this table. The class is remembered, so FinalDb can create the table before it
     * runs raw SQL that was built with this name.
     */
    public static String getTableName(Class<?> clazz) {
        synchronized (namedClasses) {
            namedClasses.add(clazz);
        }
        // A @Table name is ignored here; afinal uses it when set.
        return clazz.getName().replace('.', '_');
    }

    /** The classes passed to getTableName so far. */
    public static List<Class<?>> getNamedClasses() {
        synchronized (namedClasses) {
            return new ArrayList<Class<?>>(namedClasses);
        }
    }
}
