/*
 * Concrete Room database, at schema version 1, holding one ProfileDetails table of name/value
 * rows. createOpenHelper sets up a delegate that creates, drops and checks that table and passes
 * lifecycle events to registered callbacks. The other methods supply the invalidation tracker,
 * table clearing, empty converter and migration lists, and a lazily created DAO.
 */
package com.zoho.desk.asap.api.localdata;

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

public final class ASAPCoreDatabase_Impl extends ASAPCoreDatabase {
  /**
   * volatile, so the double-checked locking in getProfileDao hands other threads a fully built
   * DAO.
   */
  public volatile ProfileDetailsDaoImpl _profileDetailsDaoImpl;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The opened database is stored before the invalidation tracker and the callbacks run, so
        // they can use it.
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
        // id is assigned automatically; propName and propValue may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `propName` TEXT, `propValue` TEXT)");
        // The unique index allows only one row per propName; several NULL names can still coexist,
        // because SQLite treats NULLs as distinct in unique indexes.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ProfileDetails_propName` ON `ProfileDetails` (`propName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the schema identity hash, which Room compares with the hash passed to
        // RoomOpenHelper on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ac8e45058bd7ad2e3caad20c254cb4e')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ProfileDetails`");
        // After a destructive drop, callbacks are told that data was lost.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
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
        // Expected columns, each given as name, type, notNull, primary-key position, default and
        // origin; only id is non-null and is primary key 1.
        final HashMap<String, TableInfo.Column> _columnsProfileDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsProfileDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsProfileDetails.put("propName", new TableInfo.Column("propName", "TEXT", false, 0, null, 1));
        _columnsProfileDetails.put("propValue", new TableInfo.Column("propValue", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileDetails = new HashSet<TableInfo.Index>(1);
        _indicesProfileDetails.add(new TableInfo.Index("index_ProfileDetails_propName", true, Arrays.asList("propName"), Arrays.asList("ASC")));
        final TableInfo _infoProfileDetails = new TableInfo("ProfileDetails", _columnsProfileDetails, _foreignKeysProfileDetails, _indicesProfileDetails);
        // The live schema is read from disk; any difference in columns or indices reports failure,
        // with the expected and found descriptions.
        final TableInfo _existingProfileDetails = TableInfo.read(_db, "ProfileDetails");
        if (!_infoProfileDetails.equals(_existingProfileDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileDetails(com.zoho.desk.asap.api.localdata.ASAPProfileEntity).\n"
                  + " Expected:\n" + _infoProfileDetails + "\n"
                  + " Found:\n" + _existingProfileDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    },
    "7ac8e45058bd7ad2e3caad20c254cb4e", "3d4c321570bee5456409b890ed7a7868");
    final Context _context = configuration.context;
    if (_context == null) {
      // A null context fails here, before any SQLite helper is made.
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false, false);
    // The configured factory builds the helper, so it decides which SQLite implementation backs
    // the database.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ProfileDetails is watched for changes; there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ProfileDetails");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ProfileDetails`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends whether or not the delete succeeded.
      super.endTransaction();
      // The checkpoint writes the WAL back into the main file, and VACUUM then reclaims space;
      // VACUUM cannot run inside a transaction, so it is skipped if an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters.
    _typeConvertersMap.put(ProfileDetailsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public ProfileDetailsDao getProfileDao() {
    // The fast path skips the lock; the second null check inside it stops two threads from each
    // creating a DAO.
    if (_profileDetailsDaoImpl != null) {
      return _profileDetailsDaoImpl;
    } else {
      synchronized(this) {
        if(_profileDetailsDaoImpl == null) {
          _profileDetailsDaoImpl = new ProfileDetailsDaoImpl(this);
        }
        return _profileDetailsDaoImpl;
      }
    }
  }
}
