/*
 * Writes Chat objects into newchats. query() supplies a twelve-column INSERT OR REPLACE, and
 * bind() fills its placeholders from one Chat. ChatDaoImpl.insertChat and insertChats drive it
 * inside a transaction, and the readers in ChatDaoImpl map the same twelve columns back into a
 * Chat by name.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Chat;

public final class ChatInsertionAdapter extends EntityStatementAdapter {
  public ChatInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    // With OR REPLACE, an insert that conflicts with a uniqueness constraint on newchats replaces
    // the existing row instead of throwing.
    return "INSERT OR REPLACE INTO `newchats` (`index`,`sessionId`,`messageId`,`createdTime`,`message`,`type`,`direction`,`status`,`typeObject`,`actorId`,`appId`,`meta`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Positions 1 to 12 must follow the column list in query(). A null field is bound as NULL.
   */
  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final Chat value = (Chat) entity;
    if (value.getIndex() == null) {
      statement.bindNull(1);
    } else {
      // index is the only numeric column and is bound as a long. The readers read it back with
      // getLong and sort on it after createdTime.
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
    // actorId links the chat to an actor row; loadActors looks actors up by this value when
    // messages are read.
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
  }
}
