/*
 * Binds a session entity into an upsert on zd_gc_sessions. The six placeholders follow the column
 * list in the query, and bind must fill them in that same order: sessionId, isInitiated, scopeId,
 * appId, wmsId, type.
 */
package com.zoho.gc.livechat.database;

import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SessionInsertAdapter extends EntityStatementAdapter {
    public SessionInsertAdapter(ZDGCDatabase zDGCDatabase) {
        super(zDGCDatabase);
    }

    @Override // androidx.room.q0_2
    public final String query() {
        // sessionId is the primary key, so inserting an existing id replaces that whole row.
        return "INSERT OR REPLACE INTO `zd_gc_sessions` (`sessionId`,`isInitiated`,`scopeId`,`appId`,`wmsId`,`type`) VALUES (?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityStatementAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        ZDGCSessionEntity zDGCSessionEntity = (ZDGCSessionEntity) obj;
        String sessionId = zDGCSessionEntity.sessionId;
        // Every text column is NOT NULL in the schema, so callers must pass non-null fields. A
        // null here binds SQL NULL, which SQLite rejects for these columns.
        if (sessionId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, sessionId);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0 in the INTEGER column.
        statement.bindLong(2, zDGCSessionEntity.isInitiated ? 1L : 0L);
        String scopeId = zDGCSessionEntity.scopeId;
        if (scopeId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, scopeId);
        }
        String appId = zDGCSessionEntity.appId;
        if (appId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, appId);
        }
        String wmsId = zDGCSessionEntity.wmsId;
        if (wmsId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, wmsId);
        }
        String type = zDGCSessionEntity.type;
        if (type == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, type);
        }
    }
}
