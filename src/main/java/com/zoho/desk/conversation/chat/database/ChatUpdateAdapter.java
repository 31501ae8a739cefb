/*
 * Rewrites a newchats row from a Chat with UPDATE OR IGNORE, binding all twelve columns and then
 * the messageId again for the WHERE clause. ChatDaoImpl.updateChat calls handle on this adapter
 * inside a transaction. Because both the SET and WHERE messageId come from the same Chat, this
 * adapter cannot change a row's messageId; the twelve columns are rewritten in the same order
 * ChatInsertionAdapter writes them.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Chat;

public final class ChatUpdateAdapter extends EntityStatementAdapter {
  public ChatUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    // OR IGNORE skips an update that would break a constraint instead of aborting the statement.
    // With no row carrying that messageId, nothing changes.
    return "UPDATE OR IGNORE `newchats` SET `index` = ?,`sessionId` = ?,`messageId` = ?,`createdTime` = ?,`message` = ?,`type` = ?,`direction` = ?,`status` = ?,`typeObject` = ?,`actorId` = ?,`appId` = ?,`meta` = ? WHERE `messageId` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final Chat value = (Chat) entity;
    if (value.getIndex() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, value.getIndex());
    }
    if (value.getSessionId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getSessionId());
    }
    if (value.getMessageId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getMessageId());
    }
    if (value.getCreatedTime() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getCreatedTime());
    }
    if (value.getMessage() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getMessage());
    }
    if (value.getType() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.getType());
    }
    if (value.getDirection() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, value.getDirection());
    }
    if (value.getStatus() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, value.getStatus());
    }
    if (value.getTypeObject() == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, value.getTypeObject());
    }
    if (value.getActorId() == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, value.getActorId());
    }
    if (value.getAppId() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, value.getAppId());
    }
    if (value.getMeta() == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, value.getMeta());
    }
    // Position 13 is the WHERE value and repeats position 3. A Chat with a null messageId binds
    // NULL here and updates nothing.
    if (value.getMessageId() == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, value.getMessageId());
    }
  }
}
