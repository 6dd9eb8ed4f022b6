/*
 * Replacement for ActiveAndroid's Select, written for this app from its calls:
 * new Select().from(Class) followed by where/and/orderBy and execute()/executeSingle().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query that reads whole rows of a model's table.
 */
public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }
}
