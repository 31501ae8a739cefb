/*
 * Stores and reads an article's attachments as rows keyed by attachKey. insertAttachments replaces
 * the key's whole set inside one transaction and writes each new rowId back into its entity.
 * getAttachments returns the set in that insertion order.
 */
package com.zoho.desk.asap.kb.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.asap.kb.entities.KBAttachmentEntity;

import java.util.ArrayList;
import java.util.List;

import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.bind;
import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.close;
import static com.zoho.desk.asap.kb.localdata.KBCategoryDAO_Impl.string;

/**
 * Hand-written in the shape Room generates for KBAttachmentDAO.
 */
public final class KBAttachmentDAO_Impl implements KBAttachmentDAO {
    private final RoomDatabase __db;

    public KBAttachmentDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<KBAttachmentEntity> getAttachments(String attachKey) {
        // AUTOINCREMENT rowIds only grow, so ordering by rowId returns attachments in the order
        // insertAttachments stored them. A null key matches no row, since = with NULL is never
        // true.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM `KBAttachments` WHERE `attachKey` = ? ORDER BY `rowId`", 1);
        bind(_statement, 1, attachKey);
        final Cursor _cursor = __db.query(_statement, null);
        try {
            final List<KBAttachmentEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final KBAttachmentEntity _item = new KBAttachmentEntity();
                _item.setRowId(_cursor.getLong(_cursor.getColumnIndexOrThrow("rowId")));
                _item.setAttachKey(string(_cursor, "attachKey"));
                _item.setId(string(_cursor, "id"));
                _item.setName(string(_cursor, "name"));
                _item.setSize(string(_cursor, "size"));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAttachments(String attachKey, List<KBAttachmentEntity> attachments) {
        final SupportSQLiteStatement _stmt = __db.compileStatement(
                "INSERT INTO `KBAttachments` (`attachKey`,`id`,`name`,`size`) VALUES (?,?,?,?)");
        // The delete runs in a transaction nested inside this one; if any insert throws, the
        // rollback keeps the previous attachments.
        __db.beginTransaction();
        try {
            deleteAttachments(attachKey);
            for (KBAttachmentEntity attachment : attachments) {
                // The key comes from the parameter, not from the entity's attachKey, so every row
                // written by this call is stored under the same key.
                bind(_stmt, 1, attachKey);
                bind(_stmt, 2, attachment.getId());
                bind(_stmt, 3, attachment.getName());
                bind(_stmt, 4, attachment.getSize());
                // executeInsert returns the new row's id; in a table that never held rows, three
                // attachments get 1, 2 and 3.
                attachment.setRowId(_stmt.executeInsert());
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            close(_stmt);
        }
    }

    @Override
    public void deleteAttachments(String attachKey) {
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `KBAttachments` WHERE `attachKey` = ?");
        bind(_stmt, 1, attachKey);
        execute(_stmt);
    }

    @Override
    public void deleteAll() {
        execute(__db.compileStatement("DELETE FROM `KBAttachments`"));
    }

    /**
     * Runs one statement in its own transaction, nested when the caller already holds one, and
     * closes the statement afterwards.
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
}
