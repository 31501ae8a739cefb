/*
 * Deletes one newchats row per Chat, chosen by its messageId: query() holds the DELETE, and bind()
 * fills its single placeholder from the chat. A null messageId binds NULL, which matches no row.
 * ChatDaoImpl.deleteChat calls handle on this adapter inside a transaction.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Chat;

public final class ChatDeletionAdapter extends EntityStatementAdapter {
  public ChatDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    return "DELETE FROM `newchats` WHERE `messageId` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final Chat value = (Chat) entity;
    if (value.getMessageId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.getMessageId());
    }
  }
}
