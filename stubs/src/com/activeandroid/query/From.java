/*
 * Replacement for ActiveAndroid's From (the query built by Select.from), written for this app
 * from its calls: where(String), where(String, Object...), and(String), orderBy(String),
 * execute() and executeSingle().
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A query on one model's table. Clauses are used as given and joined with AND; their '?'
 * arguments are bound as parameters.
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private String orderBy;

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... args) {
        return and(clause, args);
    }

    public From<T> and(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        if (args != null) {
            for (Object arg : args) {
                this.args.add(arg);
            }
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** All matching rows, as new instances of the model class. */
    public List<T> execute() {
        return query(null);
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = info.openDatabase();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getName());
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = db.rawQueryWithFactory(new Binder(args.toArray()), sql.toString(), null, null);
        List<T> rows = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                rows.add(type.cast(info.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Binds the arguments with their own types (rawQuery would bind them all as text, and cannot
     * bind null): numbers as numbers, booleans as 0/1, dates as milliseconds.
     */
    private static class Binder implements SQLiteDatabase.CursorFactory {
        private final Object[] args;

        Binder(Object[] args) {
            this.args = args;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                SQLiteQuery query) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                int index = i + 1;
                if (arg == null) {
                    query.bindNull(index);
                } else if (arg instanceof Boolean) {
                    query.bindLong(index, ((Boolean) arg).booleanValue() ? 1 : 0);
                } else if (arg instanceof Date) {
                    query.bindLong(index, ((Date) arg).getTime());
                } else if (arg instanceof Double || arg instanceof Float) {
                    query.bindDouble(index, ((Number) arg).doubleValue());
                } else if (arg instanceof Number) {
                    query.bindLong(index, ((Number) arg).longValue());
                } else {
                    query.bindString(index, arg.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }
    }
}
