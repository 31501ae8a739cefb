/*
 * Holds the shared DELETE that ChatDaoImpl.deleteApp binds with one appId. It removes every
 * newchats row for that app and touches no other table.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByAppStatement extends SharedSQLiteStatement {
  public DeleteByAppStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM newchats WHERE  appId=?";
    return _query;
  }
}
