/*
 * Shared SQL statement that deletes every session row with a given app id. Room compiles it once
 * and reuses it between acquire and release.
 */
package com.zoho.gc.livechat.database;

import androidx.room.SharedSQLiteStatement;

public final class SessionDeleteQuery extends SharedSQLiteStatement {
    public SessionDeleteQuery(ZDGCDatabase zDGCDatabase) {
        super(zDGCDatabase);
    }

    @Override
    protected final String createQuery() {
        return "DELETE FROM zd_gc_sessions WHERE  appId=?";
    }
}
