/*
 * Gives the DAO implementations one way to run SQL. A change is compiled, its arguments are bound
 * by position starting at 1, and it runs inside its own transaction. A query binds string
 * arguments, walks the cursor and turns each row into an object through a Row callback. Column
 * readers look values up by name and map NULL to null. Any value that is not null, Boolean, Number
 * or String is written as Gson JSON and read back with json(). Statements and cursors are closed
 * in finally blocks, so a failing bind or row reader still frees them.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** What the ticket DAOs' hand-written implementations share: bound statements and row reading. */
final class DaoStatements {
    /**
     * Shared by bind() and json(), so a value written as JSON is parsed by the same Gson setup
     * that wrote it.
     */
    static final Gson GSON = new Gson();

    interface Row<T> {
        T read(Cursor cursor);
    }

    private DaoStatements() {
    }

    /** Runs a change in a transaction; values are bound in order (null, String, Long, Boolean). */
    static int execute(RoomDatabase database, String sql, Object... args) {
        final SupportSQLiteStatement _stmt = database.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                bind(_stmt, i + 1, args[i]);
            }
            // Any statement text starting with INSERT, including INSERT OR REPLACE, returns the
            // new row's id cast to int rather than a count of changed rows.
            return execute(database, _stmt, sql.startsWith("INSERT"));
        } finally {
            close(_stmt);
        }
    }

    static void close(SupportSQLiteStatement _stmt) {
        try {
            _stmt.close();
        } catch (IOException ignored) {
        }
    }

    static int execute(RoomDatabase database, SupportSQLiteStatement _stmt, boolean insert) {
        database.beginTransaction();
        try {
            int changed = insert ? (int) _stmt.executeInsert() : _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return changed;
        } finally {
            database.endTransaction();
        }
    }

    static <T> List<T> query(RoomDatabase database, String sql, Row<T> row, String... args) {
        // The query object comes from Room's pool and must be released after the cursor has been
        // read, which the finally below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) _statement.bindNull(i + 1);
            else _statement.bindString(i + 1, args[i]);
        }
        try {
            return query(database, _statement, row);
        } finally {
            _statement.release();
        }
    }

    static <T> List<T> query(RoomDatabase database, SupportSQLiteQuery query, Row<T> row) {
        final Cursor _cursor = database.query(query, null);
        try {
            final List<T> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(row.read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    static <T> T json(Cursor cursor, String column, Type type) {
        String text = string(cursor, column);
        return text == null ? null : GSON.<T>fromJson(text, type);
    }

    private static void bind(SupportSQLiteStatement stmt, int index, Object value) {
        if (value == null) stmt.bindNull(index);
        else if (value instanceof Boolean) stmt.bindLong(index, (Boolean) value ? 1 : 0);
        else if (value instanceof Number) stmt.bindLong(index, ((Number) value).longValue());
        else if (value instanceof String) stmt.bindString(index, (String) value);
        else stmt.bindString(index, GSON.toJson(value));
    }
}
