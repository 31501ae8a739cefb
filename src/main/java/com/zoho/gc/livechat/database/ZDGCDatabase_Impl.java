/*
 * Room database implementation with one table, zd_gc_sessions, at schema version 1.
 * createOpenHelper wires up a delegate that creates, drops, validates and opens the schema and
 * forwards each lifecycle event to the registered callbacks. sessionDao builds the single DAO
 * lazily, and clearAllTables empties the table and then compacts the file. The identity hash
 * written into room_master_table and passed to the helper lets Room notice when the stored schema
 * no longer matches the entity.
 */
package com.zoho.gc.livechat.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public final class ZDGCDatabase_Impl extends ZDGCDatabase {
    /**
     * volatile, so the unlocked first check in sessionDao sees a fully built instance published by
     * another thread.
     */
    public volatile SessionDaoImpl sessionDao;

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Version 1 is the schema version Room compares with the stored file to decide whether a
        // migration path runs.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and sessionId is the only primary key, which matches
                // the upsert in SessionInsertAdapter.
                db.execSQL("CREATE TABLE IF NOT EXISTS `zd_gc_sessions` (`sessionId` TEXT NOT NULL, `isInitiated` INTEGER NOT NULL, `scopeId` TEXT NOT NULL, `appId` TEXT NOT NULL, `wmsId` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`sessionId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps its identity hash in one master row, and REPLACE keeps it to that
                // single row across re-creation.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '574572cb509e48d76ec39a9bb801cb25')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // After the table is dropped, each registered callback is told about the
                // destructive migration, in list order.
                db.execSQL("DROP TABLE IF EXISTS `zd_gc_sessions`");
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) zDGCDatabase_Impl.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onCreate(SupportSQLiteDatabase db) {
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                // Callbacks get onCreate only after createAllTables has built the schema, so they
                // can query the new table.
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) zDGCDatabase_Impl.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase db) {
                ZDGCDatabase_Impl zDGCDatabase_Impl = ZDGCDatabase_Impl.this;
                // The open database is recorded and change tracking is set up on it before any
                // onOpen callback runs.
                zDGCDatabase_Impl.mDatabase = db;
                zDGCDatabase_Impl.internalInitInvalidationTracker(db);
                if (zDGCDatabase_Impl.mCallbacks != null) {
                    int size = zDGCDatabase_Impl.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) zDGCDatabase_Impl.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any full-text-search sync triggers before a migration starts.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected shape of zd_gc_sessions. For each column: its type, its non-null flag
                // and its primary-key position, where 1 marks sessionId as the only key column and
                // 0 means the column is not part of the key.
                HashMap hashMap = new HashMap(6);
                hashMap.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("isInitiated", new TableInfo.Column("isInitiated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("scopeId", new TableInfo.Column("scopeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("wmsId", new TableInfo.Column("wmsId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                hashMap.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeys = new HashSet(0);
                TableInfo expected = new TableInfo("zd_gc_sessions", hashMap, foreignKeys, new HashSet(0));
                TableInfo found = TableInfo.read(db, "zd_gc_sessions");
                // Any difference in columns, foreign keys or indices between the expected table
                // and the one on disk fails validation. The message prints both so the mismatch
                // can be read off.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "zd_gc_sessions(com.zoho.gc.livechat.database.ZDGCSessionEntity).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "574572cb509e48d76ec39a9bb801cb25", "cadd2d89aa12e7e5cab8be5f5aef0680");
        Context context = databaseConfiguration.context;
        if (context != null) {
            // The helper takes its file name from the configuration and uses openHelper as its
            // callback, so create, upgrade and open events reach the delegate above.
            return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseConfiguration.name).callback(openHelper).build());
        }
        // A configuration without a context fails here, before any database file is opened.
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override // com.zoho.gc.livechat.database.ZDGCDatabase
    public final SessionDaoImpl sessionDao() {
        SessionDaoImpl sessionDaoImpl;
        // Double-checked locking: once the DAO exists the fast path skips the lock, and the second
        // check under the lock stops two threads from each creating one.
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

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Throws on the main thread, because the delete, checkpoint and VACUUM below all block.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `zd_gc_sessions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs whether or not the delete succeeded. A full WAL checkpoint comes first, then
            // VACUUM only when no outer transaction is still open, since SQLite will not VACUUM
            // inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // Tracks only zd_gc_sessions, with no shadow tables or views. This is the table name the
        // RxRoom flowables in SessionDaoImpl listen on.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "zd_gc_sessions");
    }

    @Override // androidx.room.RoomDatabase
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto-migrations are declared, and the next method likewise requires no auto-migration
        // specs.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The DAO needs no type converters, because its table holds only text and integer columns.
        hashMap.put(SessionDao.class, Collections.emptyList());
        return hashMap;
    }
}
