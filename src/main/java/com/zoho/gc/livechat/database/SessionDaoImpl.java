/*
 * Room-style implementation of the session DAO over the zd_gc_sessions table. Reads build and bind
 * a query per call and wrap it in SessionLoaderPrimary, either as a one-shot Maybe or as a
 * Flowable that RxRoom re-runs whenever the table is invalidated. Writes run synchronously inside
 * a transaction, and the database asserts first that no suspending transaction is active.
 */
package com.zoho.gc.livechat.database;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

public final class SessionDaoImpl extends SessionDao {
    public final ZDGCDatabase database;
    /**
     * One shared compiled statement: every acquire must be paired with a release, which the
     * finally block guarantees.
     */
    public final SessionDeleteQuery deleteQuery;
    public final SessionInsertAdapter insertAdapter;

    public SessionDaoImpl(ZDGCDatabase zDGCDatabase) {
        this.database = zDGCDatabase;
        this.insertAdapter = new SessionInsertAdapter(zDGCDatabase);
        this.deleteQuery = new SessionDeleteQuery(zDGCDatabase);
    }

    public final void deleteByAppId(String str) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteQuery.acquire();
        // A null app id binds SQL NULL, and appId=NULL never matches in SQL, so a null id deletes
        // nothing.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            // The update runs inside a transaction that is committed only if it completes. An
            // exception skips setTransactionSuccessful, so endTransaction rolls back.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteQuery.release(statement);
        }
    }

    @Override // com.zoho.gc.livechat.database.SessionDao
    public final Maybe<ZDGCSessionEntity> findSessionByAppId(String str) {
        // The query is bound now but runs only when the Maybe is subscribed. LIMIT 1 keeps the
        // result to one row even if several sessions share an app id.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM zd_gc_sessions WHERE appId=? LIMIT 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        return Maybe.fromCallable(new SessionLoaderPrimary(this, acquire));
    }

    @Override // com.zoho.gc.livechat.database.SessionDao
    public final void insert(ZDGCSessionEntity zDGCSessionEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter's INSERT OR REPLACE means a row with an existing sessionId is
            // overwritten rather than rejected.
            this.insertAdapter.insert(zDGCSessionEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.zoho.gc.livechat.database.SessionDao
    @SuppressWarnings("unchecked")
    public final Flowable<ZDGCSessionEntity> observeSessionByAppId(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM zd_gc_sessions WHERE appId=? LIMIT 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // The table-name array tells RxRoom which invalidations re-run the loader, and the same
        // bound query object is reused on every run.
        return (Flowable) RxRoom.createFlowable(this.database, new String[]{"zd_gc_sessions"}, new SessionLoaderPrimary(this, acquire));
    }
}
