/*
 * Room database implementation for five tables, ZDLabelEntity, newchats, actor, newlayout and
 * chatLayout, at schema version 4. createOpenHelper hands Room an open helper whose delegate
 * creates, drops and validates these tables, and on every open turns on foreign keys and starts
 * the invalidation tracker that watches the same five tables. clearAllTables empties them in one
 * transaction and then compacts the file. chatDao and newChatDao each create their DAO lazily,
 * once per database instance, passing this database to it.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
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

public final class ZDChatDb_Impl extends ZDChatDb {
    /**
     * Volatile so the unsynchronized first read in chatDao sees a fully constructed DAO published
     * by another thread.
     */
    public volatile ZDLabelResourceDao _chatDao;

    /**
     * Volatile for the same double-checked creation in newChatDao.
     */
    public volatile ChatDaoImpl _newChatDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // Version 4 is the schema version this helper expects. The two strings after the delegate
        // are the expected identity values; the first is the same one createAllTables writes into
        // room_master_table, and RoomOpenHelper compares them with the stored value on open to
        // decide whether the file holds this schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // IF NOT EXISTS makes each create a no-op for a table that is already there, so
                // rerunning createAllTables leaves existing rows untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ZDLabelEntity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
                // messageId is the primary key, so two chats with the same messageId cannot
                // coexist; index is the only nullable column of this table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `newchats` (`index` INTEGER, `sessionId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `createdTime` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `direction` TEXT NOT NULL, `status` TEXT NOT NULL, `typeObject` TEXT NOT NULL, `actorId` TEXT NOT NULL, `appId` TEXT NOT NULL, `meta` TEXT NOT NULL, PRIMARY KEY(`messageId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `actor` (`name` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `service` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `newlayout` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Composite key (messageId, id): the same layout id may appear once per message.
                // The cascades delete or rename a message's chatLayout rows together with its
                // newchats row, but only while foreign keys are enforced, which onOpen switches
                // on.
                db.execSQL("CREATE TABLE IF NOT EXISTS `chatLayout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `id`), FOREIGN KEY(`messageId`) REFERENCES `newchats`(`messageId`) ON UPDATE CASCADE ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed id 42 with INSERT OR REPLACE keeps exactly one identity row no matter how
                // often this runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '395801f28e36aebc2aa89bb39f618861')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops every table of this schema, then tells each registered callback that a
                // destructive migration happened.
                db.execSQL("DROP TABLE IF EXISTS `ZDLabelEntity`");
                db.execSQL("DROP TABLE IF EXISTS `newchats`");
                db.execSQL("DROP TABLE IF EXISTS `actor`");
                db.execSQL("DROP TABLE IF EXISTS `newlayout`");
                db.execSQL("DROP TABLE IF EXISTS `chatLayout`");
                // mCallbacks is null when no callbacks were registered, so each loop over it is
                // guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // Stored first so that the tracker setup and the callbacks below already see the
                // open database.
                mDatabase = db;
                // SQLite leaves foreign-key enforcement off per connection by default; without
                // this the chatLayout cascades to newchats would not fire.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection so observers are notified when any of
                // the five tables change.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Builds the expected column, foreign-key and index description of each table and
            // compares it with what TableInfo.read finds in the file. Tables are checked in the
            // order ZDLabelEntity, newchats, actor, newlayout, chatLayout, and the first mismatch
            // returns a failure carrying both descriptions.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsZDLabelEntity = new HashMap<String, TableInfo.Column>(2);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (0 meaning not part of it) and default value; here key is NOT NULL and the only
                // key column.
                _columnsZDLabelEntity.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsZDLabelEntity.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysZDLabelEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesZDLabelEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoZDLabelEntity = new TableInfo("ZDLabelEntity", _columnsZDLabelEntity, _foreignKeysZDLabelEntity, _indicesZDLabelEntity);
                final TableInfo _existingZDLabelEntity = TableInfo.read(db, "ZDLabelEntity");
                if (!_infoZDLabelEntity.equals(_existingZDLabelEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "ZDLabelEntity(com.zoho.desk.conversation.database.ZDLabelEntity).\n"
                            + " Expected:\n" + _infoZDLabelEntity + "\n"
                            + " Found:\n" + _existingZDLabelEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsnewchats = new HashMap<String, TableInfo.Column>(12);
                // index is the one nullable column of newchats, matching the CREATE statement;
                // changing nullability on either side makes validation fail.
                _columnsnewchats.put("index", new TableInfo.Column("index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("createdTime", new TableInfo.Column("createdTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("direction", new TableInfo.Column("direction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("typeObject", new TableInfo.Column("typeObject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("actorId", new TableInfo.Column("actorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewchats.put("meta", new TableInfo.Column("meta", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysnewchats = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesnewchats = new HashSet<TableInfo.Index>(0);
                final TableInfo _infonewchats = new TableInfo("newchats", _columnsnewchats, _foreignKeysnewchats, _indicesnewchats);
                final TableInfo _existingnewchats = TableInfo.read(db, "newchats");
                if (!_infonewchats.equals(_existingnewchats)) {
                    return new RoomOpenHelper.ValidationResult(false, "newchats(com.zoho.desk.conversation.pojo.Chat).\n"
                            + " Expected:\n" + _infonewchats + "\n"
                            + " Found:\n" + _existingnewchats);
                }
                final HashMap<String, TableInfo.Column> _columnsactor = new HashMap<String, TableInfo.Column>(5);
                _columnsactor.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id is the sole primary-key column of actor, so actors are unique by id.
                _columnsactor.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsactor.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsactor.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsactor.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysactor = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesactor = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoactor = new TableInfo("actor", _columnsactor, _foreignKeysactor, _indicesactor);
                final TableInfo _existingactor = TableInfo.read(db, "actor");
                if (!_infoactor.equals(_existingactor)) {
                    return new RoomOpenHelper.ValidationResult(false, "actor(com.zoho.desk.conversation.pojo.Actor).\n"
                            + " Expected:\n" + _infoactor + "\n"
                            + " Found:\n" + _existingactor);
                }
                final HashMap<String, TableInfo.Column> _columnsnewlayout = new HashMap<String, TableInfo.Column>(5);
                _columnsnewlayout.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewlayout.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // rowIndex is INTEGER NOT NULL while arrangement is the only nullable column of
                // newlayout.
                _columnsnewlayout.put("rowIndex", new TableInfo.Column("rowIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewlayout.put("arrangement", new TableInfo.Column("arrangement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsnewlayout.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysnewlayout = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesnewlayout = new HashSet<TableInfo.Index>(0);
                final TableInfo _infonewlayout = new TableInfo("newlayout", _columnsnewlayout, _foreignKeysnewlayout, _indicesnewlayout);
                final TableInfo _existingnewlayout = TableInfo.read(db, "newlayout");
                if (!_infonewlayout.equals(_existingnewlayout)) {
                    return new RoomOpenHelper.ValidationResult(false, "newlayout(com.zoho.desk.conversation.pojo.Layout).\n"
                            + " Expected:\n" + _infonewlayout + "\n"
                            + " Found:\n" + _existingnewlayout);
                }
                final HashMap<String, TableInfo.Column> _columnschatLayout = new HashMap<String, TableInfo.Column>(4);
                // Key positions 1 for messageId and 2 for id mirror the order in PRIMARY
                // KEY(messageId, id); swapping them would no longer match the table.
                _columnschatLayout.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnschatLayout.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnschatLayout.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnschatLayout.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeyschatLayout = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are referenced table, on-delete action, on-update action, local
                // columns and referenced columns; both actions must stay CASCADE to match the
                // CREATE statement.
                _foreignKeyschatLayout.add(new TableInfo.ForeignKey("newchats", "CASCADE", "CASCADE", Arrays.asList("messageId"), Arrays.asList("messageId")));
                final HashSet<TableInfo.Index> _indiceschatLayout = new HashSet<TableInfo.Index>(0);
                final TableInfo _infochatLayout = new TableInfo("chatLayout", _columnschatLayout, _foreignKeyschatLayout, _indiceschatLayout);
                final TableInfo _existingchatLayout = TableInfo.read(db, "chatLayout");
                if (!_infochatLayout.equals(_existingchatLayout)) {
                    return new RoomOpenHelper.ValidationResult(false, "chatLayout(com.zoho.desk.conversation.pojo.ChatLayout).\n"
                            + " Expected:\n" + _infochatLayout + "\n"
                            + " Found:\n" + _existingchatLayout);
                }
                // Reached only when all five tables match their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "395801f28e36aebc2aa89bb39f618861", "b1c0edbf67f628848ffb9358a1abee14");
        // The helper is built from the configuration's context and name with the callback above,
        // using whichever factory the configuration supplies.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations are declared for this database.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Returns an empty set: no auto-migration specs have to be supplied when building the
        // database.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker watches only the five real tables listed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ZDLabelEntity","newchats","actor","newlayout","chatLayout");
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, because the deletes and the VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks to commit, so the order of the deletes, newchats before
            // its dependent chatLayout, cannot trip the constraint midway.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `ZDLabelEntity`");
            _db.execSQL("DELETE FROM `newchats`");
            _db.execSQL("DELETE FROM `actor`");
            _db.execSQL("DELETE FROM `newlayout`");
            _db.execSQL("DELETE FROM `chatLayout`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path; if setTransactionSuccessful was not reached, the
            // deletes are rolled back.
            super.endTransaction();
            // Checkpoints the write-ahead log into the main file before compaction; the statement
            // returns a cursor that is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Neither DAO needs any type converter, so both map to empty lists.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ZDChatDao.class, Collections.emptyList());
        _typeConvertersMap.put(NewChatDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final ZDChatDao chatDao() {
        if (_chatDao != null) {
            return _chatDao;
        } else {
            synchronized(this) {
                if(_chatDao == null) {
                    _chatDao = new ZDLabelResourceDao(this);
                }
                return _chatDao;
            }
        }
    }

    @Override
    public final NewChatDao newChatDao() {
        if (_newChatDao != null) {
            return _newChatDao;
        } else {
            synchronized(this) {
                if(_newChatDao == null) {
                    _newChatDao = new ChatDaoImpl(this);
                }
                return _newChatDao;
            }
        }
    }
}
