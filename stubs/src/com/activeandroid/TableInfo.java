/*
 * Part of the ActiveAndroid replacement written for this app: the table layout of a Model
 * subclass, read from its @Table and @Column annotations, shared by Model and the query classes.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table name, columns and row conversion of one Model subclass. Columns are the @Column fields
 * of the class and its superclasses; the key column "Id" is added to them.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<String> columns = new ArrayList<String>();

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getSimpleName();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                String col = column.name().length() > 0 ? column.name() : f.getName();
                if (col.equalsIgnoreCase("Id")) {
                    throw new IllegalArgumentException(type.getName() + "." + f.getName()
                            + ": the column name Id is taken by the key");
                }
                // Only strings, whole and decimal numbers, booleans and Date fields get a column
                // type in this stub, so a field of any other type, such as an enum or another
                // Model, throws here when the table layout is first read, unlike ActiveAndroid,
                // which stores enums as their name in a text column and a Model field as the other
                // row's id.
                if (sqlType(f.getType()) == null) {
                    throw new IllegalArgumentException(type.getName() + "." + f.getName()
                            + ": no column type for " + f.getType().getName());
                }
                // A field of a subclass hides a superclass field with the same column name.
                if (seen.add(col.toLowerCase())) {
                    f.setAccessible(true);
                    fields.add(f);
                    columns.add(col);
                }
            }
        }
    }

    Class<? extends Model> getType() {
        return type;
    }

    /** The table name, as given by @Table(name). */
    public String getName() {
        return name;
    }

    /** The database, with this table created in it. */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ActiveAndroid.ensureTable(db, this);
        return db;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(", ").append(columns.get(i)).append(' ')
                    .append(sqlType(fields.get(i).getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == Integer.class || t == int.class || t == Long.class || t == long.class
                || t == Boolean.class || t == boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
            return "REAL";
        }
        return null;
    }

    /** The column values of a row: booleans as 0/1, dates as milliseconds. */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                String col = columns.get(i);
                Object v = fields.get(i).get(model);
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof String) {
                    values.put(col, (String) v);
                } else if (v instanceof Integer) {
                    values.put(col, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(col, (Long) v);
                } else if (v instanceof Double) {
                    values.put(col, (Double) v);
                } else if (v instanceof Float) {
                    values.put(col, (Float) v);
                } else if (v instanceof Boolean) {
                    values.put(col, ((Boolean) v).booleanValue() ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(col, ((Date) v).getTime());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Makes a new instance (through its no-arg constructor, public or not) from the cursor's
     * current row, filling the id and every column found in the cursor.
     */
    public Model read(Cursor cursor) {
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Model model = ctor.newInstance();
            int idIndex = cursor.getColumnIndex("Id");
            if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                model.mId = cursor.getLong(idIndex);
            }
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == String.class) {
                    f.set(model, cursor.getString(index));
                } else if (t == Integer.class || t == int.class) {
                    f.set(model, cursor.getInt(index));
                } else if (t == Long.class || t == long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (t == Double.class || t == double.class) {
                    f.set(model, cursor.getDouble(index));
                } else if (t == Float.class || t == float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (t == Boolean.class || t == boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                } else if (t == Date.class) {
                    f.set(model, new Date(cursor.getLong(index)));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot make a " + type.getName() + " from a row", e);
        }
    }
}
