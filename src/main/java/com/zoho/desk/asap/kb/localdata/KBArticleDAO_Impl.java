/*
 * Maps KBArticleEntity to KBArticles rows. Reads go through query, which turns each cursor row
 * into a new entity. Writes bind the entity's seventeen columns through bindEntity in table order,
 * with DataConverter turning the author and tag list into text and back. insertCategoryArticles
 * wraps the category's delete and the inserts in one transaction, so a failure while inserting
 * keeps the old articles.
 */
package com.zoho.desk.asap.kb.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.asap.kb.entities.DataConverter;
import com.zoho.desk.asap.kb.entities.KBArticleEntity;

import java.util.ArrayList;
import java.util.List;

import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.bind;
import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.close;
import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.string;

/**
 * Hand-written in the shape Room generates for KBArticleDAO; author and tags go through
 * DataConverter.
 */
public final class KBArticleDAO_Impl implements KBArticleDAO {
    private final RoomDatabase __db;
    private final DataConverter __dataConverter = new DataConverter();

    public KBArticleDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<KBArticleEntity> getArticlesByCategory(String categoryId, String locale) {
        // IS lets a null categoryId match articles stored without a category, which = never would.
        // Ordering by the implicit rowid follows store order, and since INSERT OR REPLACE deletes
        // and re-inserts a row, an article stored again moves to the end.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBArticles` WHERE `categoryId` IS ? AND `locale` = ? ORDER BY rowid", 2);
        bind(_statement, 1, categoryId);
        bind(_statement, 2, locale);
        return query(_statement);
    }

    @Override
    public KBArticleEntity getArticle(String articleId, String locale) {
        // = on both keys, so a null id or locale finds nothing and returns null; the (id, locale)
        // primary key allows at most one row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBArticles` WHERE `id` = ? AND `locale` = ?", 2);
        bind(_statement, 1, articleId);
        bind(_statement, 2, locale);
        final List<KBArticleEntity> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public KBArticleEntity getArticleByPermalink(String permalink, String locale) {
        // Permalinks are not unique in the table, so when several rows in a locale share one, the
        // first row the query returns is used.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBArticles` WHERE `permalink` = ? AND `locale` = ?", 2);
        bind(_statement, 1, permalink);
        bind(_statement, 2, locale);
        final List<KBArticleEntity> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public void insertArticles(List<KBArticleEntity> articles) {
        __db.beginTransaction();
        try {
            insert(articles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCategoryArticles(String categoryId, List<KBArticleEntity> articles) {
        // The delete joins this transaction, because execute's beginTransaction nests inside it,
        // so if an insert throws, the rollback restores the category's old articles. Example: with
        // a1 and a2 stored for category c and the list [a2, a3], c ends up with a2 and a3, in that
        // order.
        __db.beginTransaction();
        try {
            deleteArticlesByCategory(categoryId);
            insert(articles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private void insert(List<KBArticleEntity> articles) {
        // REPLACE on the (id, locale) key swaps the whole row, so fields left null in the entity
        // overwrite stored values, and the stored vote in likeOrDislike is replaced too. insert
        // opens no transaction itself; both public callers wrap it in one.
        final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `KBArticles` (`id`,`locale`,`title`,"
                + "`summary`,`answer`,`permalink`,`webUrl`,`categoryId`,`categoryName`,`rootCategoryId`,`author`,`likeCount`,"
                + "`dislikeCount`,`likeOrDislike`,`tags`,`createdTime`,`modifiedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // The statement is compiled once and rebound for each article; bindEntity sets all
        // seventeen parameters, so no value carries over from the previous article.
        try {
            for (KBArticleEntity article : articles) {
                bindEntity(_stmt, article);
                _stmt.executeInsert();
            }
        } finally {
            close(_stmt);
        }
    }

    @Override
    public void updateArticle(KBArticleEntity article) {
        // The SET list follows bindEntity's order, so parameters 1 to 17 are the new values and 18
        // and 19 select the row by the article's id and locale; when no row matches, nothing is
        // updated.
        final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE OR ABORT `KBArticles` SET `id` = ?,`locale` = ?,"
                + "`title` = ?,`summary` = ?,`answer` = ?,`permalink` = ?,`webUrl` = ?,`categoryId` = ?,`categoryName` = ?,"
                + "`rootCategoryId` = ?,`author` = ?,`likeCount` = ?,`dislikeCount` = ?,`likeOrDislike` = ?,`tags` = ?,"
                + "`createdTime` = ?,`modifiedTime` = ? WHERE `id` = ? AND `locale` = ?");
        bindEntity(_stmt, article);
        _stmt.bindString(18, article.getId());
        _stmt.bindString(19, article.getLocale());
        execute(_stmt);
    }

    @Override
    public void deleteArticlesByCategory(String categoryId) {
        // There is no locale filter, so the category's articles are deleted in every locale; IS
        // makes a null id delete the articles stored without a category.
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `KBArticles` WHERE `categoryId` IS ?");
        bind(_stmt, 1, categoryId);
        execute(_stmt);
    }

    @Override
    public void deleteAll() {
        execute(__db.compileStatement("DELETE FROM `KBArticles`"));
    }

    /**
     * Runs one statement in its own transaction, which nests when the caller already holds one,
     * and closes the statement whatever the outcome.
     */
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

    private List<KBArticleEntity> query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement, null);
        try {
            // The capacity is taken from the row count so the list does not grow while rows are
            // read.
            final List<KBArticleEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final KBArticleEntity _item = new KBArticleEntity();
                // id and locale are NOT NULL columns and are read directly; the nullable columns
                // go through string, which maps SQL NULL to null.
                _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
                _item.setLocale(_cursor.getString(_cursor.getColumnIndexOrThrow("locale")));
                _item.setTitle(string(_cursor, "title"));
                _item.setSummary(string(_cursor, "summary"));
                _item.setAnswer(string(_cursor, "answer"));
                _item.setPermalink(string(_cursor, "permalink"));
                _item.setWebUrl(string(_cursor, "webUrl"));
                _item.setCategoryId(string(_cursor, "categoryId"));
                _item.setCategoryName(string(_cursor, "categoryName"));
                _item.setRootCategoryId(string(_cursor, "rootCategoryId"));
                _item.setAuthor(__dataConverter.toAuthor(string(_cursor, "author")));
                _item.setLikeCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("likeCount")));
                _item.setDislikeCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("dislikeCount")));
                _item.setLikeOrDislike(_cursor.getInt(_cursor.getColumnIndexOrThrow("likeOrDislike")));
                final List<String> _tags = __dataConverter.toTags(string(_cursor, "tags"));
                // Copies the converted tags into an ArrayList owned by the entity, whatever list
                // type toTags returns; a null stays null.
                _item.setTags(_tags == null ? null : new ArrayList<>(_tags));
                _item.setCreatedTime(string(_cursor, "createdTime"));
                _item.setModifiedTime(string(_cursor, "modifiedTime"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    private void bindEntity(SupportSQLiteStatement _stmt, KBArticleEntity value) {
        _stmt.bindString(1, value.getId());
        _stmt.bindString(2, value.getLocale());
        bind(_stmt, 3, value.getTitle());
        bind(_stmt, 4, value.getSummary());
        bind(_stmt, 5, value.getAnswer());
        bind(_stmt, 6, value.getPermalink());
        bind(_stmt, 7, value.getWebUrl());
        bind(_stmt, 8, value.getCategoryId());
        bind(_stmt, 9, value.getCategoryName());
        bind(_stmt, 10, value.getRootCategoryId());
        bind(_stmt, 11, __dataConverter.fromAuthor(value.getAuthor()));
        _stmt.bindLong(12, value.getLikeCount());
        _stmt.bindLong(13, value.getDislikeCount());
        _stmt.bindLong(14, value.getLikeOrDislike());
        bind(_stmt, 15, __dataConverter.fromTags(value.getTags()));
        bind(_stmt, 16, value.getCreatedTime());
        bind(_stmt, 17, value.getModifiedTime());
    }
}
