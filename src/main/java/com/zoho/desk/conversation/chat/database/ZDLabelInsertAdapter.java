/*
 * Writes ZDLabelEntity rows for Room by binding each entity's key and value to the two
 * placeholders of an INSERT OR REPLACE statement. A new row that clashes with an existing one on a
 * unique constraint replaces it.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.database.ZDLabelEntity;

public final class ZDLabelInsertAdapter extends EntityInsertionAdapter {
    public ZDLabelInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        ZDLabelEntity zDLabelEntity = (ZDLabelEntity) obj;
        // Placeholder 1 is key and placeholder 2 is value, matching the column order in
        // createQuery; a null field binds SQL NULL.
        if (zDLabelEntity.getKey() == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, zDLabelEntity.getKey());
        }
        if (zDLabelEntity.getValue() == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, zDLabelEntity.getValue());
        }
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `ZDLabelEntity` (`key`,`value`) VALUES (?,?)";
    }
}
