/*
 * Updates chatLayout rows with UPDATE OR IGNORE. Each row is located by the entity's own messageId
 * and id together, and all four columns are rewritten, so a layout cannot be moved to another
 * message or id through this adapter. ChatDaoImpl.updateChatLayout calls handleAll on it.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.ChatLayout;

public final class ChatLayoutUpdateAdapter extends EntityStatementAdapter {
  public ChatLayoutUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    return "UPDATE OR IGNORE `chatLayout` SET `id` = ?,`messageId` = ?,`value` = ?,`isSelected` = ? WHERE `messageId` = ? AND `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final ChatLayout value = (ChatLayout) entity;
    if (value.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.getId());
    }
    if (value.getMessageId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getMessageId());
    }
    if (value.getValue() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getValue());
    }
    final int _tmp = value.isSelected() ? 1 : 0;
    statement.bindLong(4, _tmp);
    // Positions 5 and 6 feed the WHERE clause and repeat the values bound at 2 and 1. A null in
    // either binds NULL and matches no row.
    if (value.getMessageId() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getMessageId());
    }
    if (value.getId() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.getId());
    }
  }
}
