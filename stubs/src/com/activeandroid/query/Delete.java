/*
 * Replacement for ActiveAndroid's Delete, written for this app from its one call:
 * new Delete().from(Class).execute() in ClinicInfoModel.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Deletes every row of a model's table.
 */
public final class Delete {

    public Target from(Class<? extends Model> type) {
        return new Target(TableInfo.of(type));
    }

    /** The table chosen by from(). */
    public static final class Target {
        private final TableInfo info;

        Target(TableInfo info) {
            this.info = info;
        }

        /** Deletes all rows and returns how many were deleted. */
        public int execute() {
            return info.openDatabase().delete(info.getName(), null, null);
        }
    }
}
