package com.zoho.gc.livechat.database;

import android.content.Context;

import androidx.appcompat.widget.j1_2;
import androidx.room.RoomDatabase;
import androidx.room.i0_2;
import androidx.room.l_2;
import androidx.room.s_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t1.k_2;

/**
 * Database holding only the zd_gc_sessions table. Clearing and change tracking below cover that
 * one table.
 */
public final class ZDGCDatabase_Impl extends ZDGCDatabase {
    public volatile SessionDaoImpl sessionDao;

    @Override // androidx.room.RoomDatabase
    public final g1.d_2 createOpenHelper(l_2 databaseConfiguration) {
        i0_2 openHelper = new i0_2(databaseConfiguration, new i0_2.a_2(1) {
            @Override // androidx.room.i0_2.a_2
            public final void a(g1.c_2 db) {
                // Column names, types and NOT NULL flags here must match the expected table built
                // in the validation step below. Otherwise opening reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `zd_gc_sessions` (`sessionId` TEXT NOT NULL, `isInitiated` INTEGER NOT NULL, `scopeId` TEXT NOT NULL, `appId` TEXT NOT NULL, `wmsId` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`sessionId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash string must stay equal to the first hash passed to the helper below.
                // The two are written separately and are not derived from each other.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '574572cb509e48d76ec39a9bb801cb25')");
            }

            @Override // androidx.room.i0_2.a_2
            public final void b(g1.c_2 db) {
                // Drops the table outright, so every stored session is lost when this path runs.
                db.execSQL("DROP TABLE IF EXISTS `zd_gc_sessions`");
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) zDGCDatabase_Impl.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override // androidx.room.i0_2.a_2
            public final void c() {
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) zDGCDatabase_Impl.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override // androidx.room.i0_2.a_2
            public final void d(g1.c_2 db) {
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                zDGCDatabase_Impl.mDatabase = db;
                zDGCDatabase_Impl.internalInitInvalidationTracker(db);
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) zDGCDatabase_Impl.mCallbacks.get(i)).a(db);
                    }
                }
            }

            @Override // androidx.room.i0_2.a_2
            public final void e() {
            }

            @Override // androidx.room.i0_2.a_2
            public final void f(g1.c_2 db) {
                e1.c_2.a(db);
            }

            @Override // androidx.room.i0_2.a_2
            public final i0_2.b_2 g(g1.c_2 db) {
                HashMap hashMap = new HashMap(6);
                // sessionId alone carries 1 where the other columns carry 0, matching it as the
                // sole primary key in the CREATE statement.
                hashMap.put("sessionId", new e1.d_2.a_2("sessionId", "TEXT", true, 1, null, 1));
                hashMap.put("isInitiated", new e1.d_2.a_2("isInitiated", "INTEGER", true, 0, null, 1));
                hashMap.put("scopeId", new e1.d_2.a_2("scopeId", "TEXT", true, 0, null, 1));
                hashMap.put("appId", new e1.d_2.a_2("appId", "TEXT", true, 0, null, 1));
                hashMap.put("wmsId", new e1.d_2.a_2("wmsId", "TEXT", true, 0, null, 1));
                HashSet foreignKeys = j1_2.b(hashMap, "type", new e1.d_2.a_2("type", "TEXT", true, 0, null, 1), 0);
                e1.d_2 expected = new e1.d_2("zd_gc_sessions", hashMap, foreignKeys, new HashSet(0));
                e1.d_2 found = e1.d_2.a(db, "zd_gc_sessions");
                // Any difference between the expected and found table fails validation. The
                // message prints both so the differing column can be seen.
                if (!expected.equals(found)) {
                    return new i0_2.b_2(k_2.a("zd_gc_sessions(com.zoho.gc.livechat.database.ZDGCSessionEntity).\n Expected:\n", expected, "\n Found:\n", found), false);
                }
                return new i0_2.b_2(null, true);
            }
        }, "574572cb509e48d76ec39a9bb801cb25", "cadd2d89aa12e7e5cab8be5f5aef0680");
        Context context = databaseConfiguration.b;
        if (context != null) {
            // A context is required. Without one, nothing is created and an
            // IllegalArgumentException is thrown.
            return databaseConfiguration.a.create(new g1.d_2.b_2(context, databaseConfiguration.c, openHelper, false));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * Lazy creation with a double check. The volatile field lets the unlocked read see a fully
     * built DAO. The second null check under the lock stops two threads from each creating one.
     */
    @Override // com.zoho.gc.livechat.database.ZDGCDatabase
    public final SessionDaoImpl sessionDao() {
        SessionDaoImpl sessionDaoImpl;
        if (this.sessionDao != null) {
            return this.sessionDao;
        }
        synchronized (this) {
            if (this.sessionDao == null) {
                this.sessionDao = new SessionDaoImpl(this);
            }
            sessionDaoImpl = this.sessionDao;
        }
        return sessionDaoImpl;
    }

    /**
     * Must not run on the main thread. Deletes every session row in one transaction, then
     * checkpoints the write-ahead log and vacuums.
     */
    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        assertNotMainThread();
        g1.c_2 writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `zd_gc_sessions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Sits in finally, so the checkpoint and VACUUM are attempted even when the delete
            // throws.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final s_2 createInvalidationTracker() {
        // Only zd_gc_sessions is tracked, so observers hear only about changes to that table.
        return new s_2(this, new HashMap(0), new HashMap(0), "zd_gc_sessions");
    }

    @Override // androidx.room.RoomDatabase
    public final List<c1.b_2> getAutoMigrations(Map<Class<? extends c1.a_2>, c1.a_2> map) {
        return Arrays.asList(new c1.b_2[0]);
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<? extends c1.a_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The DAO needs no type converters, hence the empty list.
        hashMap.put(SessionDao.class, Collections.emptyList());
        return hashMap;
    }
}
