/*
 * Replacement for ActiveAndroid's ActiveAndroid class, written for this app from its calls:
 * MyApplication calls initialize(Context) and dispose(); StaticDataController calls getDatabase(),
 * runs a transaction on it and then closes it.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the app's model database. Its name, version and model classes come from the
 * {@code <application>} meta-data AA_DB_NAME, AA_DB_VERSION and AA_MODELS (comma-separated
 * fully-qualified class names).
 */
public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";
    private static final String DEFAULT_NAME = "Application.db";

    private static SQLiteOpenHelper helper;

    /** Model classes whose table is known to exist in the database file. */
    private static final Set<Class<?>> created =
            Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    private ActiveAndroid() {
    }

    /**
     * Opens the database and creates the table of each model named in AA_MODELS.
     */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta = readMetaData(app);
        String name = meta.getString("AA_DB_NAME");
        if (name == null || name.length() == 0) {
            name = DEFAULT_NAME;
        }
        int version = readInt(meta.get("AA_DB_VERSION"), 1);

        SQLiteDatabase db;
        synchronized (ActiveAndroid.class) {
            dispose();
            helper = new Helper(app, name, version);
            db = helper.getWritableDatabase();
        }
        // Only models named in AA_MODELS get a table here, and none do without it, unlike
        // ActiveAndroid, which scans the app's classes. Other tables appear on first save or
        // openDatabase.
        for (Class<? extends Model> type : readModels(app, meta.getString("AA_MODELS"))) {
            ensureTable(db, TableInfo.of(type));
        }
    }

    /**
     * Closes the database. getDatabase() fails until initialize is called again.
     */
    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        created.clear();
    }

    /**
     * Returns the open database. A database closed by a caller is opened again here.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Creates the table of a model class on the given database unless that was done already.
     * No lock is held while the SQL runs, so a transaction on another thread cannot deadlock here.
     */
    static void ensureTable(SQLiteDatabase db, TableInfo info) {
        if (!created.contains(info.getType())) {
            db.execSQL(info.createSql());
            created.add(info.getType());
        }
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "cannot read meta-data", e);
        }
        return new Bundle();
    }

    /** Meta-data numbers arrive as Integer; a value written as text is parsed. */
    private static int readInt(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "AA_DB_VERSION is not a number: " + value);
            }
        }
        return fallback;
    }

    private static List<Class<? extends Model>> readModels(Context context, String names) {
        List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        if (names == null) {
            return models;
        }
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.length() == 0) {
                continue;
            }
            try {
                Class<?> c = Class.forName(name, false, context.getClassLoader());
                if (Model.class.isAssignableFrom(c)) {
                    models.add(c.asSubclass(Model.class));
                } else {
                    Log.e(TAG, name + " in AA_MODELS is not a Model");
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "AA_MODELS names a missing class: " + name);
            }
        }
        return models;
    }

    /** Tables are made by ensureTable, on first use or at initialize, so the hooks stay empty. */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * A version change runs no migration scripts here, unlike ActiveAndroid.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
