/*
 * Holds the shared UPDATE that ChatDaoImpl.updateChatMessageId binds with thirteen values: the
 * twelve new column values, then the old messageId that locates the row. It is a plain UPDATE with
 * no conflict clause, so a constraint conflict raises an error rather than being skipped as in
 * ChatUpdateAdapter.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChatUpdateStatement extends SharedSQLiteStatement {
  public ChatUpdateStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "UPDATE `newchats` SET `index` =?,`sessionId` = ?,`messageId` =?,`createdTime` = ?,`message` = ?,`type` = ?,`direction` = ?,`status` = ?,`typeObject` = ?,`actorId` = ?,`appId` = ?,`meta` = ? WHERE `messageId` =?";
  }
}
