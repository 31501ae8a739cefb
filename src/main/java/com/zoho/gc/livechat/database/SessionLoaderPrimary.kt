/*
 * Runs a prepared Room query and turns at most the first row of its result into a
 * ZDGCSessionEntity, or returns null when there is no row. dao supplies the database and
 * _statement the query. call() looks up each column's index by name once, copies the first row
 * field by field, and closes the cursor on every path. The statement is released only in
 * finalize(), so call() may run more than once before then.
 */
package com.zoho.gc.livechat.database

import android.database.Cursor

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import java.util.concurrent.Callable

class SessionLoaderPrimary(private val dao: SessionDaoImpl, private val _statement: RoomSQLiteQuery) :
    Callable<ZDGCSessionEntity?> {
    override fun call(): ZDGCSessionEntity? {
        val _db: RoomDatabase = dao.database
        // false means the query runs without a Room transaction, and null means no cancellation
        // signal is attached.
        val _cursor: Cursor = query(_db, _statement, false, null)
        try {
            // Throws IllegalArgumentException if the result lacks a column of this name, before
            // any row is read.
            val _cursorIndexOfSessionId = getColumnIndexOrThrow(_cursor, "sessionId")
            val _cursorIndexOfIsInitiated = getColumnIndexOrThrow(_cursor, "isInitiated")
            val _cursorIndexOfScopeId = getColumnIndexOrThrow(_cursor, "scopeId")
            val _cursorIndexOfAppId = getColumnIndexOrThrow(_cursor, "appId")
            val _cursorIndexOfWmsId = getColumnIndexOrThrow(_cursor, "wmsId")
            val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
            val _result: ZDGCSessionEntity?
            if (_cursor.moveToFirst()) {
                _result = ZDGCSessionEntity()
                val _tmpSessionId: String?
                if (_cursor.isNull(_cursorIndexOfSessionId)) {
                    _tmpSessionId = null
                } else {
                    _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId)
                }
                // A NULL sessionId in the row makes this throw NullPointerException. The same
                // holds for scopeId, appId, wmsId and type below.
                _result.sessionId = _tmpSessionId!!
                val _tmpIsInitiated: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsInitiated)
                // SQLite stores the flag as an integer. Any non-zero value reads as true, for
                // example 1 or 2, and only 0 reads as false.
                _tmpIsInitiated = _tmp != 0
                _result.isInitiated = _tmpIsInitiated
                val _tmpScopeId: String?
                if (_cursor.isNull(_cursorIndexOfScopeId)) {
                    _tmpScopeId = null
                } else {
                    _tmpScopeId = _cursor.getString(_cursorIndexOfScopeId)
                }
                _result.scopeId = _tmpScopeId!!
                val _tmpAppId: String?
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null
                } else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId)
                }
                _result.appId = _tmpAppId!!
                val _tmpWmsId: String?
                if (_cursor.isNull(_cursorIndexOfWmsId)) {
                    _tmpWmsId = null
                } else {
                    _tmpWmsId = _cursor.getString(_cursorIndexOfWmsId)
                }
                _result.wmsId = _tmpWmsId!!
                val _tmpType: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                }
                _result.type = _tmpType!!
            } else {
                _result = null
            }
            return _result
        } finally {
            // Runs after a normal return and after any throw from the index lookups or the null
            // assertions.
            _cursor.close()
        }
    }

    /**
     * Called by the JVM when the object is collected, and hands the query back to Room.
     */
    fun finalize() {
        _statement.release()
    }
}
