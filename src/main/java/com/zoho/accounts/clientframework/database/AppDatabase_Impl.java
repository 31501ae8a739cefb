/*
 * Implements AppDatabase on Room at schema version 1, with two tables. APPUSER is keyed by
 * portalId, and IAMOAuthTokens holds one token row per portalId, which must exist in APPUSER.
 * createOpenHelper supplies a delegate that creates, drops and validates these tables, and that
 * turns foreign keys on and notifies the registered callbacks each time the database opens. The
 * inherited mDatabase and mCallbacks are the state shared with RoomDatabase. The class also tracks
 * changes to both tables, clears them in one transaction, and lazily creates a single cached
 * instance of each DAO.
 */
package com.zoho.accounts.clientframework.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.tokendao.PortalUserDao;
import app.tokendao.PortalUserDao_Impl;
import app.tokendao.TokenDao;
import app.tokendao.TokenDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    //cache for Repositories
    public volatile TokenDao_Impl tokenDao;
    /**
     * Volatile so the unlocked first check in getPortalUserDao sees a fully built instance; the
     * field is written only once, under the lock on this.
     */
    public volatile PortalUserDao_Impl portalUserDao;



    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version, and the first hash passed after the delegate is the same
        // identity hash that createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void onOpen(SupportSQLiteDatabase mDatabase) {
                // Stores the open connection in the inherited field first, so the invalidation
                // tracker and the callbacks below work on it.
                AppDatabase_Impl.this.mDatabase = mDatabase;
                // SQLite leaves foreign keys off per connection, so without this the
                // IAMOAuthTokens to APPUSER reference would not be enforced.
                mDatabase.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(mDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0,size = AppDatabase_Impl.this.mCallbacks.size();i < size;i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(mDatabase);
                    }
                }
            }

            @Override
            public final void createAllTables(SupportSQLiteDatabase mDatabase) {
                mDatabase.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`portalId` TEXT NOT NULL, `clientId` TEXT, `clientSecret` TEXT, PRIMARY KEY(`portalId`))");
                // With NO ACTION, deleting or re-keying an APPUSER row that a token row still
                // references is rejected rather than cascaded; expiry and enhancedVersion cannot
                // be null.
                mDatabase.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`portalId` TEXT NOT NULL, `token` TEXT, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, `tokenType` TEXT, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                mDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single identity row even if creation runs again.
                mDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ea2602e91136f731812488d9ef105f2')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase mDatabase) {
                // Only the two app tables are dropped; room_master_table stays.
                mDatabase.execSQL("DROP TABLE IF EXISTS `APPUSER`");
                mDatabase.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0,size = AppDatabase_Impl.this.mCallbacks.size();i < size;i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase mDatabase) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0,size = AppDatabase_Impl.this.mCallbacks.size();i < size;i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected shape of each table and compares it with TableInfo.read of the
            // live database. The first mismatch returns false with the expected and found text,
            // and only when both tables match does it return true.
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase mDatabase) {
                HashMap<String, TableInfo.Column> _columnsAPPUSER = new HashMap<String, TableInfo.Column>(3);
                // The arguments are the column name, affinity, not-null flag, position in the
                // primary key (1 for portalId, 0 for every other column) and a null default value.
                _columnsAPPUSER.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, 1));
                _columnsAPPUSER.put("clientId", new TableInfo.Column("clientId", "TEXT", false, 0, null, 1));
                _columnsAPPUSER.put("clientSecret", new TableInfo.Column("clientSecret", "TEXT", false, 0, null, 1));
                HashSet _foreignKeysAPPUSER = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesAPPUSER = new HashSet<TableInfo.Index>(0);
                TableInfo _infoAPPUSER = new TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER, _indicesAPPUSER);
                TableInfo _existingAPPUSER = TableInfo.read(mDatabase, "APPUSER");
                // The comparison covers columns, foreign keys and indices; for example, an APPUSER
                // missing clientSecret fails here before IAMOAuthTokens is checked.
                if (!_infoAPPUSER.equals(_existingAPPUSER)) {
                    return new RoomOpenHelper.ValidationResult(false, "APPUSER(com.zoho.accounts.clientframework.database.PortalUser).\n"
                            + " Expected:\n" + _infoAPPUSER + "\n"
                            + " Found:\n" + _existingAPPUSER);
                }
                HashMap<String, TableInfo.Column> _columnsIAMOAuthTokens = new HashMap<String, TableInfo.Column>(7);
                _columnsIAMOAuthTokens.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, 1));
                _columnsIAMOAuthTokens.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
                _columnsIAMOAuthTokens.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, 1));
                _columnsIAMOAuthTokens.put("scopes", new TableInfo.Column("scopes", "TEXT", false, 0, null, 1));
                _columnsIAMOAuthTokens.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, null, 1));
                _columnsIAMOAuthTokens.put("enhancedVersion", new TableInfo.Column("enhancedVersion", "INTEGER", true, 0, null, 1));
                _columnsIAMOAuthTokens.put("tokenType", new TableInfo.Column("tokenType", "TEXT", false, 0, null, 1));
                HashSet _foreignKeysIAMOAuthTokens = new HashSet<TableInfo.ForeignKey>(1);
                // Must mirror the constraint in createAllTables: portalId referencing
                // APPUSER.portalId, with NO ACTION for both update and delete.
                _foreignKeysIAMOAuthTokens.add(new TableInfo.ForeignKey("APPUSER",
                        "NO ACTION", "NO ACTION", Arrays.asList(new String[]{"portalId"}), Arrays.asList(new String[]{"portalId"})));

                HashSet<TableInfo.Index> _indicesIAMOAuthTokens = new HashSet<TableInfo.Index>(0);
                TableInfo _infoIAMOAuthTokens = new TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens, _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens);
                TableInfo _existingIAMOAuthTokens = TableInfo.read(mDatabase, "IAMOAuthTokens");
                if (!_infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
                    return new RoomOpenHelper.ValidationResult(false, "IAMOAuthTokens(com.zoho.accounts.clientframework.database.TokenTable).\n"
                            + " Expected:\n" + _infoIAMOAuthTokens + "\n"
                            + " Found:\n" + _existingIAMOAuthTokens);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2ea2602e91136f731812488d9ef105f2", "04ea423a2c64229a255ec3f3ccbf681b");
        Context context = configuration.context;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, callback, false, false);
        // The configured factory creates the helper, and the RoomOpenHelper callback built above
        // drives the delegate on create, open and migrate.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views, so only the two tables are watched for changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "APPUSER","IAMOAuthTokens");
    }

    @Override
    public final void clearAllTables() {
        // Blocking disk work is refused on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign key checks to commit; the token rows are also deleted before the user
            // rows they reference.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `IAMOAuthTokens`");
            _db.execSQL("DELETE FROM `APPUSER`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint runs after the transaction closes, and VACUUM runs only when
            // no outer transaction is open, since SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final TokenDao getTokenDao() {
        // Double-checked locking: the first caller creates the DAO while holding the lock on this,
        // and later calls return the cached one without locking.
        if (tokenDao != null) {
            return tokenDao;
        } else {
            synchronized(this) {
                if(this.tokenDao == null) {
                    this.tokenDao = new TokenDao_Impl(this);
                }
                return tokenDao;
            }
        }
    }

    @Override
    public final PortalUserDao getPortalUserDao() {
        // Same double-checked pattern as getTokenDao, guarded by the same lock on this.
        if (portalUserDao != null) {
            return portalUserDao;
        } else {
            synchronized(this) {
                if(this.portalUserDao == null) {
                    this.portalUserDao = new PortalUserDao_Impl(this);
                }
                return portalUserDao;
            }
        }
    }

}
