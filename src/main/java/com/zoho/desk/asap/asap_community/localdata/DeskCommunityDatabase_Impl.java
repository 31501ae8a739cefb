/*
 * Defines the two tables, creates them on a new database, checks on open that an existing one has
 * the same columns and indexes, and hands out one DAO of each kind. RoomOpenHelper drives the
 * open: it creates or migrates the tables, validates them through onValidateSchema, then calls
 * onOpen. The unique index on id in each table is what the topic DAO's INSERT OR REPLACE and
 * `WHERE id = ?` lookups rely on.
 */
package com.zoho.desk.asap.asap_community.localdata;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

/**
 * This is the Room database of the community's categories and topics, at schema version 1.
 */
public final class DeskCommunityDatabase_Impl extends DeskCommunityDatabase {
  /**
   * Created on first request and then reused; volatile lets the unlocked check in the getters see
   * an instance another thread has published.
   */
  private volatile CommunityCategoryDAO _communityCategoryDAO;
  private volatile CommunityTopicDAO _communityTopicDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version RoomOpenHelper compares with the version stored in the database
    // file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before any registered
        // callback's onOpen runs, in the order the callbacks were added, so a callback can already
        // use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeskCommunityCategory` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `parentCategoryId` TEXT, `name` TEXT, `description` TEXT, `photoUrl` TEXT, `postCount` INTEGER NOT NULL, `subForumCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `followersCount` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `isFollowing` INTEGER NOT NULL, `permissions` TEXT, `hasTopics` INTEGER NOT NULL, `hasComments` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DeskCommunityCategory_id` ON `DeskCommunityCategory` (`id`)");
        // rowId AUTOINCREMENT gives each new row a larger rowId, which is the order topic lists
        // are read in; the topic column holds the JSON of the whole topic.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeskCommunityTopic` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `categoryId` TEXT, `type` TEXT, `label` TEXT, `topic` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DeskCommunityTopic_id` ON `DeskCommunityTopic` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first hash passed to RoomOpenHelper below, or Room
        // throws when opening the database.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b0e2c1d9a7f4e3b8c6d1f0a2e4b7c9d')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `DeskCommunityCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `DeskCommunityTopic`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final String[][] _categoryColumns = {{"rowId", "INTEGER"}, {"id", "TEXT"}, {"parentCategoryId", "TEXT"}, {"name", "TEXT"},
            {"description", "TEXT"}, {"photoUrl", "TEXT"}, {"postCount", "INTEGER"}, {"subForumCount", "INTEGER"},
            {"commentCount", "INTEGER"}, {"followersCount", "INTEGER"}, {"isLocked", "INTEGER"}, {"isFollowing", "INTEGER"},
            {"permissions", "TEXT"}, {"hasTopics", "INTEGER"}, {"hasComments", "INTEGER"}};
        final String[][] _topicColumns = {{"rowId", "INTEGER"}, {"id", "TEXT"}, {"categoryId", "TEXT"}, {"type", "TEXT"},
            {"label", "TEXT"}, {"topic", "TEXT"}};
        // One not-null list serves both tables, so a name found in both, such as id or rowId, is
        // not-null in each; commentCount here applies only to the category table, which alone has
        // that column.
        final String[] _notNull = {"rowId", "id", "postCount", "subForumCount", "commentCount", "followersCount", "isLocked",
            "isFollowing", "hasTopics", "hasComments", "topic"};
        for (Object[] _table : new Object[][]{{"DeskCommunityCategory", _categoryColumns}, {"DeskCommunityTopic", _topicColumns}}) {
          final String _name = (String) _table[0];
          final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>();
          for (String[] _column : (String[][]) _table[1]) {
            // rowId gets primary-key position 1 and every other column 0; no column has a default
            // value.
            _columns.put(_column[0], new TableInfo.Column(_column[0], _column[1], Arrays.asList(_notNull).contains(_column[0]),
                _column[0].equals("rowId") ? 1 : 0, null, 1));
          }
          final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(1);
          // Matches the CREATE UNIQUE INDEX lines: the name index_<table>_id, unique, on id
          // ascending.
          _indices.add(new TableInfo.Index("index_" + _name + "_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
          final TableInfo _info = new TableInfo(_name, _columns, new HashSet<TableInfo.ForeignKey>(0), _indices);
          final TableInfo _existing = TableInfo.read(_db, _name);
          // The first table that differs ends the check with a message holding the expected and
          // found descriptions, so if the category table differs, DeskCommunityTopic is not
          // examined.
          if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, _name + "\n Expected:\n" + _info + "\n Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    },
    "5b0e2c1d9a7f4e3b8c6d1f0a2e4b7c9d", "8e1f6a3c0b9d2e7f4a5c8b1d6e3f0a9c");
    final Context _context = configuration.context;
    // A configuration without a context cannot open a file, so it fails here with
    // IllegalArgumentException.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables; writes to either table notify observers of that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DeskCommunityCategory", "DeskCommunityTopic");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both tables are emptied in one transaction, so a failure leaves neither half-cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DeskCommunityCategory`");
      _db.execSQL("DELETE FROM `DeskCommunityTopic`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back. VACUUM, which
      // SQLite forbids inside a transaction, runs only when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs type converters, because topics are stored as JSON strings.
    _typeConvertersMap.put(CommunityCategoryDAO.class, Collections.emptyList());
    _typeConvertersMap.put(CommunityTopicDAO.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public CommunityCategoryDAO deskCommunityCategoryDAO() {
    if (_communityCategoryDAO != null) {
      return _communityCategoryDAO;
    }
    // Locking on the database and checking again stops two threads from both creating a DAO; the
    // one made here is returned to every later caller.
    synchronized (this) {
      if (_communityCategoryDAO == null) {
        _communityCategoryDAO = new CommunityCategoryDAOImpl(this);
      }
      return _communityCategoryDAO;
    }
  }

  @Override
  public CommunityTopicDAO communityTopicDao() {
    // Uses the same double-checked creation as the category DAO, with its own field.
    if (_communityTopicDAO != null) {
      return _communityTopicDAO;
    }
    synchronized (this) {
      if (_communityTopicDAO == null) {
        _communityTopicDAO = new CommunityTopicDAOImpl(this);
      }
      return _communityTopicDAO;
    }
  }
}
