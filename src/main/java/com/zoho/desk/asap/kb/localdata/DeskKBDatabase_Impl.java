/*
 * Connects the knowledge-base schema to Room. createOpenHelper gives Room a delegate that creates,
 * drops and validates the three tables and records the schema hash. createInvalidationTracker
 * watches the same tables, and the DAO getters each build their DAO once, on first request,
 * against this database. Every table-wide step loops over TABLES, so dropping, validating,
 * tracking and clearing cover the same three tables in the same order.
 */
package com.zoho.desk.asap.kb.localdata;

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
 * The Room database of the knowledge base at schema version 1: KBCategories, KBArticles and
 * KBAttachments. The three table names appear in createAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables.
 */
public final class DeskKBDatabase_Impl extends DeskKBDatabase {
  /**
   * Table names shared by dropAllTables, onValidateSchema, the invalidation tracker and
   * clearAllTables; a table missing from this array is skipped by all four.
   */
  private static final String[] TABLES = {"KBCategories", "KBArticles", "KBAttachments"};

  /**
   * Each DAO is built by its getter on first request and reused afterwards; volatile lets a thread
   * that reads a non-null field without the lock see the fully built DAO.
   */
  public volatile KBCategoryDAO _kBCategoryDAO;
  public volatile KBArticleDAO _kBArticleDAO;
  public volatile KBAttachmentDAO _kBAttachmentDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash must equal the one written into room_master_table; a schema change needs a
    // new hash and a version bump.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Keeps the opened database for the base class, starts change tracking on it, then runs each
      // callback registered on the builder in registration order.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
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
        // A category and an article are stored once per locale (the unique index and the primary
        // key), so a row stored again replaces the old one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KBCategories` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `name` TEXT, `translatedName` TEXT, `description` TEXT, `logoUrl` TEXT, `articlesCount` TEXT, `sectionsCount` TEXT NOT NULL, `parentCategoryId` TEXT, `rootCategId` TEXT, `permalink` TEXT, `locale` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_KBCategories_id_locale` ON `KBCategories` (`id`, `locale`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KBArticles` (`id` TEXT NOT NULL, `locale` TEXT NOT NULL, `title` TEXT, `summary` TEXT, `answer` TEXT, `permalink` TEXT, `webUrl` TEXT, `categoryId` TEXT, `categoryName` TEXT, `rootCategoryId` TEXT, `author` TEXT, `likeCount` INTEGER NOT NULL, `dislikeCount` INTEGER NOT NULL, `likeOrDislike` INTEGER NOT NULL, `tags` TEXT, `createdTime` TEXT, `modifiedTime` TEXT, PRIMARY KEY(`id`, `locale`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KBAttachments` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attachKey` TEXT, `id` TEXT, `name` TEXT, `size` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd50f007636fe11947f6c7826260b3b13')");
      }

      // Drops only the three entity tables; room_master_table stays, and createAllTables
      // overwrites its single row through INSERT OR REPLACE.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      // Removes Room's FTS content-sync triggers before a migration runs; this schema declares no
      // FTS tables of its own.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each table must hold the columns createAllTables makes; a file of another layout fails.
        final Map<String, String[]> _expected = new HashMap<>();
        // Only column names are compared, as a set: types, nullability, keys and indices are not
        // checked, and an extra column fails as much as a missing one. For example, a
        // KBAttachments table with the five listed columns plus one more returns false, with the
        // table's dump in the message.
        _expected.put("KBCategories", new String[]{"rowId", "id", "name", "translatedName", "description", "logoUrl",
            "articlesCount", "sectionsCount", "parentCategoryId", "rootCategId", "permalink", "locale"});
        _expected.put("KBArticles", new String[]{"id", "locale", "title", "summary", "answer", "permalink", "webUrl",
            "categoryId", "categoryName", "rootCategoryId", "author", "likeCount", "dislikeCount", "likeOrDislike", "tags",
            "createdTime", "modifiedTime"});
        _expected.put("KBAttachments", new String[]{"rowId", "attachKey", "id", "name", "size"});
        for (String _table : TABLES) {
          final TableInfo _existing = TableInfo.read(_db, _table);
          if (!_existing.columns.keySet().equals(new HashSet<>(Arrays.asList(_expected.get(_table))))) {
            return new RoomOpenHelper.ValidationResult(false, _table + "\n Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    },
    "d50f007636fe11947f6c7826260b3b13", "ab001b1ccad8b2c80fdf0816803b991b");
    // The SQLite helper needs a context to locate the file, so a configuration without one stops
    // here with an exception.
    final Context _context = configuration.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Passes the file name from the builder and the delegate above; the two false flags keep the
    // file out of the no-backup directory and forbid losing data to recover a file that fails to
    // open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, the tracker watches only the TABLES names and
    // notifies observers when rows in them change.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room skips this check when main-thread queries were allowed, as DeskKBDatabase.getInstance
    // does, so on that database it does not throw on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit or roll back together.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run even if a delete failed; VACUUM runs only when no outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO declares an empty list, so the builder needs no converter instances for this
    // database.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(KBCategoryDAO.class, Collections.emptyList());
    // DataConverter is created by KBArticleDAO_Impl itself, not provided through the builder.
    _typeConvertersMap.put(KBArticleDAO.class, Collections.emptyList());
    _typeConvertersMap.put(KBAttachmentDAO.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so none run when the version
    // changes.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public KBCategoryDAO deskKBDAO() {
    // Double-checked creation: the unlocked read serves the common case, and the re-check under
    // the lock stops two threads from each building a DAO. The other two getters work the same
    // way.
    if (_kBCategoryDAO != null) {
      return _kBCategoryDAO;
    } else {
      synchronized(this) {
        if(_kBCategoryDAO == null) {
          _kBCategoryDAO = new KBCategoryDAO_Impl(this);
        }
        return _kBCategoryDAO;
      }
    }
  }

  @Override
  public KBArticleDAO kbArticleDAO() {
    if (_kBArticleDAO != null) {
      return _kBArticleDAO;
    } else {
      synchronized(this) {
        if(_kBArticleDAO == null) {
          _kBArticleDAO = new KBArticleDAO_Impl(this);
        }
        return _kBArticleDAO;
      }
    }
  }

  @Override
  public KBAttachmentDAO attachmentsDao() {
    if (_kBAttachmentDAO != null) {
      return _kBAttachmentDAO;
    } else {
      synchronized(this) {
        if(_kBAttachmentDAO == null) {
          _kBAttachmentDAO = new KBAttachmentDAO_Impl(this);
        }
        return _kBAttachmentDAO;
      }
    }
  }
}
