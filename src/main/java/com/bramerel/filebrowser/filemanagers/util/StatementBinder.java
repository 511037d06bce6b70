package com.bramerel.filebrowser.filemanagers.util;

import android.database.sqlite.SQLiteProgram;

/**
 * Binds one value to a compiled statement by its Java type. Positions start at 1.
 */
public final class StatementBinder {

    private StatementBinder() {
    }

    /**
     * Whole numbers and booleans (as 1 or 0) bind as integers, floating point numbers as reals,
     * byte arrays as blobs, null as NULL and everything else as its string form (a Uri, a
     * MimeType, ...).
     */
    public static void bind(SQLiteProgram statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, BoolUtils.toInt((Boolean) value));
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }
}
