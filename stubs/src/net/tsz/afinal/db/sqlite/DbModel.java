/*
 * Replacement for afinal's DbModel, written for this app from its calls: one row of a raw query
 * (FinalDb.findDbModelBySQL / findDbModelListBySQL) read with getString, getInt and getBoolean in
 * LocalMessageOperater, PatientMgrModel and PatientMessageFragment.
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are kept as text under the column names the cursor reports. SQLite reports a selected
 * "a.sessionId" as "sessionId"; when a query yields the same name twice, the later column wins.
 */
public class DbModel {

    private final Map<String, String> values = new HashMap<String, String>();

    /** Stores a column value (null for SQL NULL). */
    public void set(String column, String value) {
        values.put(column, value);
    }

    /** The column's text, or null when it is NULL or not in the row. */
    public String getString(String column) {
        return values.get(column);
    }

    /** The column as an int; 0 when it is NULL or not in the row. */
    public int getInt(String column) {
        String value = values.get(column);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** True for a stored 1 (how FinalDb writes booleans) or "true". */
    public boolean getBoolean(String column) {
        String value = values.get(column);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
