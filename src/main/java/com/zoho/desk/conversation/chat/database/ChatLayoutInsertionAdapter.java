/*
 * Writes ChatLayout objects into chatLayout with INSERT OR REPLACE. Each row links a messageId to
 * a layout id and carries a value and a selection flag. ChatDaoImpl.insertChatLayouts drives this
 * adapter, and loadChatLayouts and loadLayouts read these rows back.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.ChatLayout;

public final class ChatLayoutInsertionAdapter extends EntityStatementAdapter {
  public ChatLayoutInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    return "INSERT OR REPLACE INTO `chatLayout` (`id`,`messageId`,`value`,`isSelected`) VALUES (?,?,?,?)";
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
    // The boolean is stored as 1 or 0; loadChatLayouts reads any nonzero value back as true.
    final int _tmp = value.isSelected() ? 1 : 0;
    statement.bindLong(4, _tmp);
  }
}
