/*
 * Turns the rows of one Room query over the newchats columns into Message objects, each bundling
 * the row's Chat, its chat layouts, its layouts and its actor. call() walks the cursor twice: the
 * first pass only collects messageId and actorId keys into three maps, the dao's loadChatLayouts,
 * loadLayouts and loadActors then fill those maps in one batch, and the second pass builds a Chat
 * per row and attaches the related values looked up by the same keys. The query is held by this
 * object and released only in finalize, so call() can run more than once.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

/**
 * Each call() runs the held query afresh and returns a new list, one Message per cursor row, in
 * cursor order.
 */
public final class MessagesQueryCallable implements java.util.concurrent.Callable<java.util.List<com.zoho.desk.conversation.pojo.Message>> {
  /**
   * Supplies the database the query runs on and the three relation loaders that fill the key maps
   * between the two cursor passes.
   */
  public final com.zoho.desk.conversation.chat.database.ChatDaoImpl dao;

  /**
   * Owned by this callable: call() leaves it open and only finalize releases it, so it must not be
   * released elsewhere while the callable may still run.
   */
  public final androidx.room.RoomSQLiteQuery query;

  public MessagesQueryCallable(com.zoho.desk.conversation.chat.database.ChatDaoImpl accessedObj,
      RoomSQLiteQuery query) {
    this.dao = accessedObj;
    this.query = query;
  }

  @Override
  public final void finalize() {
    this.query.release();
  }

  @Override
  public java.util.List<com.zoho.desk.conversation.pojo.Message> call() throws Exception {
    // Opens the cursor; everything after this point is inside try so the cursor is closed even if
    // a column lookup or a loader throws.
    Cursor _cursor = DBUtil.query(dao.database, query, true);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks the column, so
      // the query must select all twelve of these columns under exactly these names.
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
      final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
      // Three key maps: chat layouts and layouts are keyed by the row's messageId, actors by its
      // actorId. The first pass fills only keys, and the dao loaders fill the values.
      final androidx.collection.ArrayMap<java.lang.String, java.util.ArrayList<com.zoho.desk.conversation.pojo.ChatLayout>> _collectionChatLayouts = new androidx.collection.ArrayMap<java.lang.String, java.util.ArrayList<com.zoho.desk.conversation.pojo.ChatLayout>>();
      final androidx.collection.ArrayMap<java.lang.String, java.util.ArrayList<com.zoho.desk.conversation.pojo.Layout>> _collectionLayouts = new androidx.collection.ArrayMap<java.lang.String, java.util.ArrayList<com.zoho.desk.conversation.pojo.Layout>>();
      final androidx.collection.ArrayMap<java.lang.String, com.zoho.desk.conversation.pojo.Actor> _collectionActor = new androidx.collection.ArrayMap<java.lang.String, com.zoho.desk.conversation.pojo.Actor>();
      // First pass: gathers keys only. A messageId seen twice gets its list once, because a list
      // is put only when none is present yet.
      while (_cursor.moveToNext()) {
        final java.lang.String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
        if (_collectionChatLayouts.get(_tmpKey) == null) {
          _collectionChatLayouts.put(_tmpKey, new ArrayList<com.zoho.desk.conversation.pojo.ChatLayout>());
        }
        final java.lang.String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
        if (_collectionLayouts.get(_tmpKey_1) == null) {
          _collectionLayouts.put(_tmpKey_1, new ArrayList<com.zoho.desk.conversation.pojo.Layout>());
        }
        final java.lang.String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
        // Registers the actorId with a null placeholder; repeated actor ids collapse into one
        // entry. Any entry the loader leaves null yields a message with a null actor.
        _collectionActor.put(_tmpKey_2, null);
      }
      // Rewinds to before the first row; without it the second loop's first moveToNext would
      // return false and the result would be empty.
      _cursor.moveToPosition(-1);
      // Loaders run once for the whole key set before any Message is built, so relations cost one
      // call per relation rather than one per row.
      dao.loadChatLayouts(_collectionChatLayouts);
      dao.loadLayouts(_collectionLayouts);
      dao.loadActors(_collectionActor);
      // Sized to the row count, since exactly one Message is added per row.
      final java.util.ArrayList<com.zoho.desk.conversation.pojo.Message> _result = new ArrayList<com.zoho.desk.conversation.pojo.Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final com.zoho.desk.conversation.pojo.Chat _item;
        // A Chat is left null only when all twelve columns are null; if even one has a value, a
        // Chat is built and each column is copied with its own null check.
        if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
          _item = null;
        } else {
          _item = new com.zoho.desk.conversation.pojo.Chat();
          final java.lang.Long _tmpIndex;
          // Index is read as a boxed Long so a SQL NULL stays null; getLong alone would turn it
          // into 0.
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
          }
          _item.setIndex(_tmpIndex);
          final java.lang.String _tmpSessionId;
          if (_cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpSessionId = null;
          } else {
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
          }
          _item.setSessionId(_tmpSessionId);
          final java.lang.String _tmpMessageId;
          if (_cursor.isNull(_cursorIndexOfMessageId)) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          }
          _item.setMessageId(_tmpMessageId);
          final java.lang.String _tmpCreatedTime;
          if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
            _tmpCreatedTime = null;
          } else {
            _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
          }
          _item.setCreatedTime(_tmpCreatedTime);
          final java.lang.String _tmpMessage;
          if (_cursor.isNull(_cursorIndexOfMessage)) {
            _tmpMessage = null;
          } else {
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
          }
          _item.setMessage(_tmpMessage);
          final java.lang.String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _item.setType(_tmpType);
          final java.lang.String _tmpDirection;
          if (_cursor.isNull(_cursorIndexOfDirection)) {
            _tmpDirection = null;
          } else {
            _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
          }
          _item.setDirection(_tmpDirection);
          final java.lang.String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          _item.setStatus(_tmpStatus);
          final java.lang.String _tmpTypeObject;
          if (_cursor.isNull(_cursorIndexOfTypeObject)) {
            _tmpTypeObject = null;
          } else {
            _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
          }
          _item.setTypeObject(_tmpTypeObject);
          final java.lang.String _tmpActorId;
          if (_cursor.isNull(_cursorIndexOfActorId)) {
            _tmpActorId = null;
          } else {
            _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
          }
          _item.setActorId(_tmpActorId);
          final java.lang.String _tmpAppId;
          if (_cursor.isNull(_cursorIndexOfAppId)) {
            _tmpAppId = null;
          } else {
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
          }
          _item.setAppId(_tmpAppId);
          final java.lang.String _tmpMeta;
          if (_cursor.isNull(_cursorIndexOfMeta)) {
            _tmpMeta = null;
          } else {
            _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
          }
          _item.setMeta(_tmpMeta);
        }
        // The first pass put a list under every messageId, so the lookup normally hits and the new
        // empty list is only a fallback. Rows with the same messageId receive the same list
        // instance.
        final java.util.ArrayList<com.zoho.desk.conversation.pojo.ChatLayout> _tmpChatLayoutsCollection;
        final java.lang.String _tmpKey_3 = _cursor.getString(_cursorIndexOfMessageId);
        final java.util.ArrayList<com.zoho.desk.conversation.pojo.ChatLayout> _tmpListCollection = _collectionChatLayouts.get(_tmpKey_3);
        if (_tmpListCollection != null) {
          _tmpChatLayoutsCollection = _tmpListCollection;
        } else {
          _tmpChatLayoutsCollection = new ArrayList<com.zoho.desk.conversation.pojo.ChatLayout>();
        }
        final java.util.ArrayList<com.zoho.desk.conversation.pojo.Layout> _tmpNewlayoutCollection;
        // Layouts are looked up by the row's messageId as well, matching the key used when the map
        // was filled.
        final java.lang.String _tmpKey_4 = _cursor.getString(_cursorIndexOfMessageId);
        final java.util.ArrayList<com.zoho.desk.conversation.pojo.Layout> _tmpListCollection_1 = _collectionLayouts.get(_tmpKey_4);
        if (_tmpListCollection_1 != null) {
          _tmpNewlayoutCollection = _tmpListCollection_1;
        } else {
          _tmpNewlayoutCollection = new ArrayList<com.zoho.desk.conversation.pojo.Layout>();
        }
        final com.zoho.desk.conversation.pojo.Actor _tmpActor;
        // Plain map lookup by actorId: if loadActors left the placeholder null, the message's
        // actor is null.
        final java.lang.String _tmpKey_5 = _cursor.getString(_cursorIndexOfActorId);
        _tmpActor = _collectionActor.get(_tmpKey_5);
        // Each Message wraps the possibly null Chat together with its two layout lists and the
        // actor; rows are never skipped, even when the Chat is null.
        final com.zoho.desk.conversation.pojo.Message _item_1 = new com.zoho.desk.conversation.pojo.Message();
        _item_1.setChat(_item);
        _item_1.setChatLayouts(_tmpChatLayoutsCollection);
        _item_1.setLayouts(_tmpNewlayoutCollection);
        _item_1.setActor(_tmpActor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closes the cursor on every path, while the query itself stays alive for later calls.
      _cursor.close();
    }
  }
}
