/*
 * Supplies the Room plumbing for DeskTicketsDatabase: the open helper that creates, checks and
 * drops the four tables, the invalidation tracker, table clearing and the lazily built DAOs.
 * TABLES and CREATE are parallel arrays, so the n-th create statement must be for the n-th table
 * name; createAllTables, dropAllTables, onValidateSchema and clearAllTables all walk them. On
 * open, RoomOpenHelper compares the hash stored in room_master_table with the hashes passed here
 * before the database is used. Each DAO runs its statements on this same database object.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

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
 * The Room database of the ticket screens, at schema version 1: tables Departments, DeskTickets,
 * TicketThreads and TicketComments (hand-written in the shape Room generates).
 */
public final class DeskTicketsDatabase_Impl extends DeskTicketsDatabase {
  /**
   * Written into room_master_table when the tables are created; changing it alone makes the stored
   * hash and the expected hash differ on the next open.
   */
  private static final String HASH = "c3d1f0a8e5b24f7a9d6e1b0c2a4f8e73";
  private static final String[] TABLES = {"Departments", "DeskTickets", "TicketThreads", "TicketComments"};
  /**
   * The NOT NULL integer columns hold the entities' primitive fields (layoutCount, rowId, isDraft,
   * hasAttach, isPublic); DeskTickets gets an AUTOINCREMENT _id so insertion order can be read
   * back.
   */
  private static final String[] CREATE = {
      "CREATE TABLE IF NOT EXISTS `Departments` (`id` TEXT NOT NULL, `name` TEXT, `description` TEXT, `layoutCount` INTEGER NOT NULL, `nameInCustomerPortal` TEXT, `rowId` INTEGER NOT NULL, `photoURL` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `DeskTickets` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `ticketNumber` TEXT, `subject` TEXT, `status` TEXT, `priority` TEXT, `channel` TEXT, `departmentId` TEXT, `accountId` TEXT, `createdTime` TEXT, `dueDate` TEXT, `threadCount` TEXT, `creatorName` TEXT, `assigneePhotoURL` TEXT, `filterStatus` TEXT, `filterType` TEXT)",
      "CREATE TABLE IF NOT EXISTS `TicketThreads` (`id` TEXT NOT NULL, `ticketId` TEXT, `content` TEXT, `summary` TEXT, `channel` TEXT, `direction` TEXT, `status` TEXT, `fromEmail` TEXT, `createdTime` TEXT, `responder` TEXT, `attachments` TEXT, `isDraft` INTEGER NOT NULL, `hasAttach` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `TicketComments` (`id` TEXT NOT NULL, `ticketId` TEXT, `content` TEXT, `commentedTime` TEXT, `modifiedTime` TEXT, `commenterId` TEXT, `commenterName` TEXT, `commenterPhotoURL` TEXT, `isPublic` INTEGER NOT NULL, `attachments` TEXT, `type` TEXT, PRIMARY KEY(`id`))"
  };

  private volatile DepartmentDAO _departmentDAO;
  private volatile TicketDAO _ticketDAO;
  private volatile TicketThreadDAO _ticketThreadDAO;
  private volatile TicketCommentDAO _ticketCommentDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version that Room compares with the file's version to decide whether
    // to create, migrate or just open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The invalidation tracker is set up on each open, before the registered callbacks run, so
        // that writes to the four tables get reported.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        for (String sql : CREATE) {
          _db.execSQL(sql);
        }
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is where Room keeps the identity hash; the value written is the same HASH
        // passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        for (String table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Room's full-text sync triggers are dropped before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each table must be on disk with the columns its CREATE statement names.
        for (int i = 0; i < TABLES.length; i++) {
          final TableInfo _existing = TableInfo.read(_db, TABLES[i]);
          // Cutting at the first '(' leaves out the backticked table name, and splitting on
          // backticks makes each column name its own piece. For example, Departments gives id,
          // name, description, layoutCount, nameInCustomerPortal, rowId, photoURL and id again,
          // while pieces such as ' TEXT, ' fail the \w+ match. Only presence is checked, not types
          // or constraints.
          for (String column : CREATE[i].substring(CREATE[i].indexOf('(')).split("`")) {
            if (column.matches("\\w+") && !column.equals("PRIMARY") && !_existing.columns.containsKey(column)) {
              return new RoomOpenHelper.ValidationResult(false, TABLES[i] + " has no column " + column + ". Found:\n" + _existing);
            }
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, HASH, "5e0b7a2d9c4f1e3a8b6d0c2f4a1e9b7d");
    final Context _context = configuration.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No views or shadow tables map onto these tables, so only the four table names are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room forbids clearing on the main thread, even though the builder in DeskTicketsDatabase
    // allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves the write-ahead log back into the main file, and VACUUM then shrinks
      // the file. SQLite cannot VACUUM inside a transaction, so this step is skipped while one is
      // still open on this connection.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    for (Class<?> dao : new Class<?>[]{DepartmentDAO.class, TicketDAO.class, TicketThreadDAO.class, TicketCommentDAO.class}) {
      // Each DAO gets an empty list because no DAO needs a type converter; JSON columns are
      // handled by DaoStatements instead.
      _typeConvertersMap.put(dao, Collections.emptyList());
    }
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public DepartmentDAO departmentDAO() {
    // Double-checked locking on a volatile field builds each DAO once per database object, even
    // when threads race on the first call; the three getters below follow the same pattern.
    if (_departmentDAO == null) {
      synchronized (this) {
        if (_departmentDAO == null) _departmentDAO = new DepartmentDAO_Impl(this);
      }
    }
    return _departmentDAO;
  }

  @Override
  public TicketDAO ticketDAO() {
    if (_ticketDAO == null) {
      synchronized (this) {
        if (_ticketDAO == null) _ticketDAO = new TicketDAO_Impl(this);
      }
    }
    return _ticketDAO;
  }

  @Override
  public TicketThreadDAO ticketThreadDAO() {
    if (_ticketThreadDAO == null) {
      synchronized (this) {
        if (_ticketThreadDAO == null) _ticketThreadDAO = new TicketThreadDAO_Impl(this);
      }
    }
    return _ticketThreadDAO;
  }

  @Override
  public TicketCommentDAO ticketCommentDAO() {
    if (_ticketCommentDAO == null) {
      synchronized (this) {
        if (_ticketCommentDAO == null) _ticketCommentDAO = new TicketCommentDAO_Impl(this);
      }
    }
    return _ticketCommentDAO;
  }
}
