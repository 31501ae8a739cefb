/*
 * Writes Layout objects into newlayout with INSERT OR REPLACE; bind() fills the five columns from
 * one Layout. ChatDaoImpl.insertLayouts drives this adapter, and loadLayouts reads these rows back
 * through the chatLayout junction by id.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.EntityStatementAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Layout;

public final class LayoutInsertionAdapter extends EntityStatementAdapter {
  public LayoutInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String query() {
    return "INSERT OR REPLACE INTO `newlayout` (`id`,`type`,`rowIndex`,`arrangement`,`content`) VALUES (?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    final Layout value = (Layout) entity;
    if (value.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.getId());
    }
    if (value.getType() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getType());
    }
    // rowIndex is bound directly as a number; loadLayouts reads it back with getInt into a
    // primitive.
    statement.bindLong(3, value.getRowIndex());
    if (value.getArrangement() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getArrangement());
    }
    if (value.getContent() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getContent());
    }
  }
}
