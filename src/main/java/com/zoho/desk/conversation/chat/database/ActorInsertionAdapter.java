/*
 * Writes Actor objects into the actor table. query() supplies one INSERT OR REPLACE statement with
 * five placeholders, and bind() copies a single Actor's fields into them, binding SQL NULL for any
 * null field. ChatDaoImpl calls insert and insertAll on this adapter inside its own transactions,
 * and loadActors there reads the same five columns back in the same order.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Actor;

public final class ActorInsertionAdapter extends EntityStatementAdapter {
  public ActorInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    // With OR REPLACE, an insert that collides with a uniqueness constraint on actor removes the
    // existing row and keeps the new one instead of failing the statement.
    return "INSERT OR REPLACE INTO `actor` (`name`,`id`,`type`,`service`,`photoUrl`) VALUES (?,?,?,?,?)";
  }

  /**
   * Positions 1 to 5 follow query(): name, id, type, service, photoUrl.
   */
  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final Actor value = (Actor) entity;
    if (value.getName() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.getName());
    }
    if (value.getId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getId());
    }
    if (value.getType() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getType());
    }
    if (value.getService() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getService());
    }
    if (value.getPhotoUrl() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getPhotoUrl());
    }
  }
}
