/*
 * Implements ProfileDetailsDao directly on a RoomDatabase. Each write compiles its SQL, binds the
 * arguments, runs it inside a transaction and then closes the statement. The read borrows a pooled
 * query and releases it together with its cursor. The caller supplies the database, this class
 * never closes it, and every method runs synchronously on the calling thread.
 */
package com.zoho.desk.asap.api.localdata;

import android.database.Cursor;

import java.io.IOException;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Hand-written in the shape Room generates for ProfileDetailsDao.
 */
public final class ProfileDetailsDaoImpl implements ProfileDetailsDao {
    private final RoomDatabase database;

    public ProfileDetailsDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insert(ASAPProfileEntity entity) {
        final SupportSQLiteStatement _stmt = database.compileStatement(
                "INSERT OR REPLACE INTO `ProfileDetails` (`propName`,`propValue`) VALUES (?,?)");
        // A null property name or value is bound as SQL NULL, since bindString is never given
        // null.
        bindNullable(_stmt, 1, entity.propName);
        bindNullable(_stmt, 2, entity.propValue);
        database.beginTransaction();
        try {
            // executeInsert returns the new row's rowid, which is written back so the caller's
            // entity carries it. If a uniqueness constraint conflicts, OR REPLACE deletes the old
            // row before inserting, so the returned id can differ from the old row's.
            entity.id = _stmt.executeInsert();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful has run, so an insert that
            // throws leaves the table unchanged.
            database.endTransaction();
            closeQuietly(_stmt);
        }
    }

    private static void closeQuietly(SupportSQLiteStatement stmt) {
        try {
            stmt.close();
        } catch (IOException ignored) {
        }
    }

    private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public String getValue(String propName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT `propValue` FROM `ProfileDetails` WHERE `propName` = ?", 1);
        _statement.bindString(1, propName);
        final Cursor _cursor = database.query(_statement, null);
        try {
            // Returns null both when no row matches and when the stored value is NULL; only the
            // first matching row is read.
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            // Returns the query to Room's pool, so the statement must not be touched after this.
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = database.compileStatement("DELETE FROM `ProfileDetails`");
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            closeQuietly(_stmt);
        }
    }
}
