/*
 * Replacement for ActiveAndroid's Model, written for this app from its calls: the cache models
 * extend it; ClinicInfoModel, StaticDataController, FragmentWwwq and InteractiveFragment call
 * save(), StaticDataController calls save(SQLiteDatabase), SelectedYwController calls getId().
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row of the table named by the subclass's @Table; its @Column fields are the columns and the
 * "Id" column is the key.
 */
public abstract class Model {
    /** Value of the "Id" column; null until the row is saved or loaded. */
    Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * Inserts this row when it has no id yet (and takes the new id), otherwise updates the row
     * with its id.
     */
    public void save() {
        // In this stub save() returns nothing, unlike ActiveAndroid, whose save() returns the row
        // id.
        save(ActiveAndroid.getDatabase());
    }

    /**
     * Same as save(), on the given database (for callers that hold a transaction on it).
     */
    public void save(SQLiteDatabase db) {
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.ensureTable(db, info);
        ContentValues values = info.toValues(this);
        if (mId == null) {
            long id = db.insert(info.getName(), null, values);
            if (id != -1) {
                mId = id;
            }
        } else {
            db.update(info.getName(), values, "Id=?", new String[] { mId.toString() });
        }
    }
}
