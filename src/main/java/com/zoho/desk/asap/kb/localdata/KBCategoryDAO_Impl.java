/*
 * Reads and writes KBCategories rows, and holds the static helpers bind, string and close that the
 * article and attachment DAOs import. Every write binds an entity through bindEntity, whose
 * parameter order matches COLUMNS. Inserts write the row id SQLite assigns back into the entity,
 * and updateCategories and deleteCategories later use that id to find the row. Reads return
 * categories in rowId order, which with AUTOINCREMENT is the order they were inserted.
 */
package com.zoho.desk.asap.kb.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written in the shape Room generates for KBCategoryDAO.
 */
public final class KBCategoryDAO_Impl implements KBCategoryDAO {
    /**
     * bindEntity binds parameters 1 to 12 in this column order, so the insert statement depends on
     * the two staying aligned.
     */
    private static final String COLUMNS = "`rowId`,`id`,`name`,`translatedName`,`description`,`logoUrl`,`articlesCount`,"
            + "`sectionsCount`,`parentCategoryId`,`rootCategId`,`permalink`,`locale`";

    private final RoomDatabase __db;

    public KBCategoryDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<KBCategoryEntitiy> getKBCategories(String parentId, String locale) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBCategories` WHERE `parentCategoryId` IS ? AND `locale` IS ? ORDER BY `rowId`", 2);
        bind(_statement, 1, parentId);
        bind(_statement, 2, locale);
        return query(_statement);
    }

    @Override
    public List<KBCategoryEntitiy> getCategoriesByRoot(String rootId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBCategories` WHERE `rootCategId` IS ? ORDER BY `rowId`", 1);
        bind(_statement, 1, rootId);
        return query(_statement);
    }

    @Override
    public String getRootCategoryId(String categoryId) {
        // The row is found by id in any locale; when copies exist in several locales, whichever
        // row SQLite reads first supplies the root. Null comes back when no row matches or the
        // stored root is null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT `rootCategId` FROM `KBCategories` WHERE `id` = ? LIMIT 1", 1);
        bind(_statement, 1, categoryId);
        final Cursor _cursor = __db.query(_statement, null);
        try {
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertCategories(List<KBCategoryEntitiy> categories) {
        final SupportSQLiteStatement _stmt = __db.compileStatement(
                "INSERT OR REPLACE INTO `KBCategories` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)");
        __db.beginTransaction();
        try {
            for (KBCategoryEntitiy category : categories) {
                bindEntity(_stmt, category);
                // Writes the assigned id back so the same entity can later be passed to
                // updateCategories or deleteCategories.
                category.setRowId(_stmt.executeInsert());
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            close(_stmt);
        }
    }

    @Override
    public void updateCategories(List<KBCategoryEntitiy> categories) {
        // Parameters 1 to 12 are the new values, rowId included, and 13 is the entity's current
        // rowId. OR REPLACE means that if a changed id or locale matches another row's key, that
        // other row is deleted.
        final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE OR REPLACE `KBCategories` SET `rowId` = ?,`id` = ?,"
                + "`name` = ?,`translatedName` = ?,`description` = ?,`logoUrl` = ?,`articlesCount` = ?,`sectionsCount` = ?,"
                + "`parentCategoryId` = ?,`rootCategId` = ?,`permalink` = ?,`locale` = ? WHERE `rowId` = ?");
        __db.beginTransaction();
        try {
            for (KBCategoryEntitiy category : categories) {
                bindEntity(_stmt, category);
                _stmt.bindLong(13, category.getRowId());
                _stmt.executeUpdateDelete();
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            close(_stmt);
        }
    }

    @Override
    public void deleteCategories(List<KBCategoryEntitiy> categories) {
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `KBCategories` WHERE `rowId` = ?");
        __db.beginTransaction();
        try {
            for (KBCategoryEntitiy category : categories) {
                // A rowId of 0, as on an entity never inserted, matches no row, since
                // AUTOINCREMENT ids start at 1.
                _stmt.bindLong(1, category.getRowId());
                _stmt.executeUpdateDelete();
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            close(_stmt);
        }
    }

    @Override
    public void deleteCategoriesByRoot(String rootId) {
        // IS lets a null rootId delete the categories stored for the root list.
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `KBCategories` WHERE `rootCategId` IS ?");
        bind(_stmt, 1, rootId);
        execute(_stmt);
    }

    @Override
    public void deleteAllCategories() {
        execute(__db.compileStatement("DELETE FROM `KBCategories`"));
    }

    private void execute(SupportSQLiteStatement _stmt) {
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            close(_stmt);
        }
    }

    /**
     * Closing a statement can declare IOException. It is ignored, so a close in a finally block
     * never replaces the exception thrown by the work itself.
     */
    static void close(SupportSQLiteStatement _stmt) {
        try {
            _stmt.close();
        } catch (IOException ignored) {
        }
    }

    private List<KBCategoryEntitiy> query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement, null);
        try {
            final List<KBCategoryEntitiy> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final KBCategoryEntitiy _item = new KBCategoryEntitiy();
                _item.setRowId(_cursor.getLong(_cursor.getColumnIndexOrThrow("rowId")));
                _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
                _item.setName(string(_cursor, "name"));
                _item.setTranslatedName(string(_cursor, "translatedName"));
                _item.setDescription(string(_cursor, "description"));
                _item.setLogoUrl(string(_cursor, "logoUrl"));
                _item.setArticlesCount(string(_cursor, "articlesCount"));
                // rowId, id and sectionsCount are NOT NULL columns and are read directly.
                _item.setSectionsCount(_cursor.getString(_cursor.getColumnIndexOrThrow("sectionsCount")));
                _item.setParentCategoryId(string(_cursor, "parentCategoryId"));
                _item.setRootCategId(string(_cursor, "rootCategId"));
                _item.setPermalink(string(_cursor, "permalink"));
                _item.setLocale(string(_cursor, "locale"));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static void bindEntity(SupportSQLiteStatement _stmt, KBCategoryEntitiy value) {
        _stmt.bindLong(1, value.getRowId());
        _stmt.bindString(2, value.getId());
        bind(_stmt, 3, value.getName());
        bind(_stmt, 4, value.getTranslatedName());
        bind(_stmt, 5, value.getDescription());
        bind(_stmt, 6, value.getLogoUrl());
        bind(_stmt, 7, value.getArticlesCount());
        _stmt.bindString(8, value.getSectionsCount());
        bind(_stmt, 9, value.getParentCategoryId());
        bind(_stmt, 10, value.getRootCategId());
        bind(_stmt, 11, value.getPermalink());
        bind(_stmt, 12, value.getLocale());
    }

    /**
     * Binds SQL NULL for a null value, since bindString accepts only non-null strings.
     */
    static void bind(androidx.sqlite.db.SupportSQLiteProgram _stmt, int index, String value) {
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindString(index, value);
        }
    }

    /**
     * Returns null for SQL NULL; getColumnIndexOrThrow throws when the column is absent from the
     * result.
     */
    static String string(Cursor _cursor, String column) {
        final int _index = _cursor.getColumnIndexOrThrow(column);
        return _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }
}
