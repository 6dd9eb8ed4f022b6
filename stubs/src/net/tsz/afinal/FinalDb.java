/*
 * Replacement for afinal's FinalDb, written for this app from its calls: create(...) with a
 * DbUpdateListener (MyApplication), getTableName, save/saveBindId, update, findAll,
 * findAllByWhere, deleteByWhere, findDbModelBySQL/findDbModelListBySQL, executeSql and the
 * transaction calls (LocalMessageOperater, PatientMgrModel, PatientMessageFragment,
 * SysMessageActivity, SearchHistoryAdapter, ChatFragment, ConsultMsgHistoryFragment,
 * OnLineAskingDetailActivity). A small object store over SQLiteOpenHelper.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.utils.ClassUtils;

/**
 * Stores plain objects, one table per class (named by {@link #getTableName(Class)}), one column per
 * field of a simple type, named after the field. The key is the field marked {@link Id}, else the
 * field named "id". Booleans are stored as 0/1 and dates as "yyyy-MM-dd HH:mm:ss" text, so the
 * app's own SQL (readed=0, ORDER BY sendTime) works on them. A table is created the first time its
 * class is used; raw SQL first creates the tables of every class whose name was asked for.
 */
public class FinalDb {

    private static final String TAG = "FinalDb";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Table layouts, built once per class. */
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    /** Called when the database version rises. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;
    private final boolean debug;
    /** Tables this instance has already created (or found). */
    private final Set<String> checkedTables = new HashSet<String>();
    private volatile boolean transactionSuccessful;

    private FinalDb(Context context, String dbName, boolean debug, int version,
            final DbUpdateListener updateListener) {
        this.debug = debug;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when their classes are first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Without a listener this stub does nothing on upgrade and keeps the old tables,
                // unlike afinal, which then drops every table.
                if (updateListener != null) {
                    updateListener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        db = helper.getWritableDatabase();
    }

    /** Opens (creating or upgrading) the database dbName at the given version. */
    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
            DbUpdateListener updateListener) {
        return new FinalDb(context, dbName, isDebug, dbVersion, updateListener);
    }

    /** The table that holds the rows of the given class. */
    public static String getTableName(Class<?> clazz) {
        return ClassUtils.getTableName(clazz);
    }

    // ---------------------------------------------------------------- writing

    /** Inserts the entity; an auto-increment key is written back into it. */
    public void save(Object entity) {
        // Unlike afinal's save, which runs a plain INSERT, leaves the entity untouched and throws
        // when the insert fails, this writes the generated key back and returns quietly on
        // failure.
        saveBindId(entity);
    }

    /**
     * Inserts the entity and writes an auto-increment key back into it. Returns false when the row
     * could not be inserted (e.g. its key already exists).
     */
    public boolean saveBindId(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        ContentValues values = toValues(table, entity, !table.autoIncrement);
        debugSql("INSERT INTO " + table.name + " " + values);
        long rowId = db.insert(table.name, null, values);
        if (rowId == -1) {
            return false;
        }
        if (table.autoIncrement) {
            setKey(table, entity, rowId);
        }
        return true;
    }

    /** Updates the row whose key equals the entity's key. */
    public void update(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        Object key = getValue(table.key, entity);
        if (key == null) {
            throw new IllegalArgumentException("update needs a key value in " + table.key.getName());
        }
        ContentValues values = toValues(table, entity, false);
        debugSql("UPDATE " + table.name + " SET " + values + " WHERE " + table.key.getName() + "=" + key);
        db.update(table.name, values, table.key.getName() + "=?", new String[] { keyText(key) });
    }

    /** Writes the entity's fields (all but the key) into every row matching where. */
    public void update(Object entity, String where) {
        update(entity, where, null);
    }

    /** As {@link #update(Object, String)}, with ? placeholders in where bound to whereArgs. */
    public void update(Object entity, String where, Object[] whereArgs) {
        TableInfo table = checkTable(entity.getClass());
        ContentValues values = toValues(table, entity, false);
        debugSql("UPDATE " + table.name + " SET " + values + " WHERE " + where);
        db.update(table.name, values, where, toStrings(whereArgs));
    }

    /** Deletes the rows of the class's table that match where (all rows when where is null). */
    public void deleteByWhere(Class<?> clazz, String where) {
        TableInfo table = checkTable(clazz);
        debugSql("DELETE FROM " + table.name + " WHERE " + where);
        db.delete(table.name, where, null);
    }

    // ---------------------------------------------------------------- reading

    /** Every row of the class's table. */
    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null, null);
    }

    /** The rows matching where. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null, null);
    }

    /** The rows matching where, in the given SQL order (e.g. "sendTime DESC"). */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        return findAllByWhere(clazz, where, orderBy, null);
    }

    /** The rows matching where, with ? placeholders bound to args. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String[] args) {
        return findAllByWhere(clazz, where, null, args);
    }

    /** The rows matching where (args bound to its ? placeholders), in the given order. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy, String[] args) {
        TableInfo table = checkTable(clazz);
        debugSql("SELECT * FROM " + table.name + " WHERE " + where + " ORDER BY " + orderBy);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table.name, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(toEntity(table, clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The first row of a raw query, or null when it has none. */
    public DbModel findDbModelBySQL(String sql) {
        List<DbModel> models = queryModels(sql, 1);
        return models.isEmpty() ? null : models.get(0);
    }

    /** Every row of a raw query. */
    public List<DbModel> findDbModelListBySQL(String sql) {
        return queryModels(sql, Integer.MAX_VALUE);
    }

    /** Runs a raw SQL statement. */
    public void executeSql(String sql) {
        // As in queryModels, the tables of named classes are created first; afinal runs raw SQL as
        // it is.
        checkNamedTables();
        debugSql(sql);
        db.execSQL(sql);
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        db.beginTransaction();
        transactionSuccessful = false;
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
        transactionSuccessful = true;
    }

    /** Commits, or rolls back when setTransactionSuccessful was not called. */
    public void endTransaction() {
        db.endTransaction();
        if (!transactionSuccessful) {
            // Tables created inside the rolled-back transaction are gone again.
            synchronized (checkedTables) {
                checkedTables.clear();
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<DbModel> queryModels(String sql, int max) {
        // afinal runs raw queries as they are, so a table that was never created gives a "no such
        // table" error there. Here the tables of every class named so far are created first.
        checkNamedTables();
        debugSql(sql);
        List<DbModel> models = new ArrayList<DbModel>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (models.size() < max && cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.set(cursor.getColumnName(i), cursor.getString(i));
                }
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Raw SQL names its tables through getTableName, so the tables of all classes named so far are
     * created first; a query on a table nothing was saved to yet then finds it empty.
     */
    private void checkNamedTables() {
        for (Class<?> clazz : ClassUtils.getNamedClasses()) {
            checkTable(clazz);
        }
    }

    /** Creates the class's table if this instance has not done so yet; returns its layout. */
    private TableInfo checkTable(Class<?> clazz) {
        TableInfo table = getTableInfo(clazz);
        synchronized (checkedTables) {
            if (!checkedTables.contains(table.name)) {
                String sql = table.createSql();
                debugSql(sql);
                db.execSQL(sql);
                checkedTables.add(table.name);
            }
        }
        return table;
    }

    private static TableInfo getTableInfo(Class<?> clazz) {
        synchronized (tableInfos) {
            TableInfo table = tableInfos.get(clazz);
            if (table == null) {
                table = new TableInfo(clazz);
                tableInfos.put(clazz, table);
            }
            return table;
        }
    }

    /** The entity's column values; the key is left out unless withKey. */
    private static ContentValues toValues(TableInfo table, Object entity, boolean withKey) {
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            if (field == table.key && !withKey) {
                continue;
            }
            String column = field.getName();
            Object value = getValue(field, entity);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value).booleanValue() ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(column, new SimpleDateFormat(DATE_FORMAT).format((Date) value));
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                // Integer, Long, Short, Byte
                values.put(column, ((Number) value).longValue());
            }
        }
        return values;
    }

    /** A new instance of clazz filled from the cursor's current row. */
    private static <T> T toEntity(TableInfo table, Class<T> clazz, Cursor cursor) {
        T entity;
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
        for (Field field : table.columns) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == Integer.class || type == int.class) {
                value = cursor.getInt(index);
            } else if (type == Long.class || type == long.class) {
                value = cursor.getLong(index);
            } else if (type == Short.class || type == short.class) {
                value = cursor.getShort(index);
            } else if (type == Byte.class || type == byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (type == Double.class || type == double.class) {
                value = cursor.getDouble(index);
            } else if (type == Float.class || type == float.class) {
                value = cursor.getFloat(index);
            } else if (type == Boolean.class || type == boolean.class) {
                value = cursor.getInt(index) != 0;
            } else {
                // Date
                try {
                    value = new SimpleDateFormat(DATE_FORMAT).parse(cursor.getString(index));
                } catch (ParseException e) {
                    value = null;
                }
            }
            setValue(field, entity, value);
        }
        return entity;
    }

    /** Stores a generated row id into the key field. */
    private static void setKey(TableInfo table, Object entity, long rowId) {
        Class<?> type = table.key.getType();
        Object value;
        if (type == Integer.class || type == int.class) {
            value = (int) rowId;
        } else if (type == String.class) {
            value = String.valueOf(rowId);
        } else {
            value = rowId;
        }
        setValue(table.key, entity, value);
    }

    private static Object getValue(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setValue(Field field, Object entity, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A key value as bind text; dates in the stored format. */
    private static String keyText(Object key) {
        if (key instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) key);
        }
        if (key instanceof Boolean) {
            return ((Boolean) key).booleanValue() ? "1" : "0";
        }
        return String.valueOf(key);
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = keyText(args[i]);
        }
        return strings;
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /** The columns and key of one entity class. */
    private static class TableInfo {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        final Field key;
        final boolean autoIncrement;

        TableInfo(Class<?> clazz) {
            name = ClassUtils.getTableName(clazz);
            Field idField = null;
            Field namedId = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isSimpleType(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if (idField == null && field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    }
                    if (namedId == null && "id".equals(field.getName())) {
                        namedId = field;
                    }
                }
            }
            key = idField != null ? idField : namedId;
            if (key == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @Id field and no field named id");
            }
            autoIncrement = idField != null && idField.getAnnotation(Id.class).autoIncrement();
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(field.getName());
                if (field == key && autoIncrement) {
                    sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(' ').append(sqlType(field.getType()));
                    if (field == key) {
                        sql.append(" PRIMARY KEY");
                    }
                }
            }
            return sql.append(')').toString();
        }

        private static boolean isSimpleType(Class<?> type) {
            return type == String.class || type == Date.class
                    || type == Integer.class || type == int.class
                    || type == Long.class || type == long.class
                    || type == Short.class || type == short.class
                    || type == Byte.class || type == byte.class
                    || type == Double.class || type == double.class
                    || type == Float.class || type == float.class
                    || type == Boolean.class || type == boolean.class;
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class || type == Date.class) {
                return "TEXT";
            }
            if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
                return "REAL";
            }
            return "INTEGER";
        }
    }
}
