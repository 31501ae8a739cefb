/*
 * Reads and writes chat messages kept in four tables: newchats holds the message rows, chatLayout
 * and newlayout hold layouts attached to a message, and actor holds senders. Most writes go
 * through one of the adapter or shared-statement objects built in the constructor, inside a
 * database transaction that rolls back if the statement throws. Each reader that runs a query
 * starts from newchats and collects messageIds and actorIds in a first pass over the cursor. It
 * then batch-loads the related rows with loadChatLayouts, loadLayouts and loadActors, and builds
 * one Message per row in a second pass. The Flow readers observe the same four tables, and
 * getMessages hands those table names to MessageLiveData.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.StringUtil;
import com.zoho.desk.conversation.pojo.Actor;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.Flow;

/**
 * The raw ArrayList results of the list readers and the Map cast in loadActors are unchecked
 * conversions; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public final class ChatDaoImpl extends NewChatDao {
    /**
     * Shared by every method in the class. Insert, update and delete calls open their transactions
     * on it, and every read runs its cursor query through it.
     */
    public final RoomDatabase database;

    /**
     * Each adapter and statement below is created once in the constructor against the same
     * database and reused on every call. The chat, actor, chat layout and layout insertion
     * adapters back the insert methods of the same names.
     */
    public final ChatInsertionAdapter chatInsertionAdapter;

    public final ActorInsertionAdapter actorInsertionAdapter;

    public final ChatLayoutInsertionAdapter chatLayoutInsertionAdapter;

    public final LayoutInsertionAdapter layoutInsertionAdapter;

    /**
     * Used only by deleteChat; it removes a newchats row by the chat's messageId.
     */
    public final ChatDeletionAdapter chatDeletionAdapter;

    /**
     * Used only by updateChat; it rewrites a newchats row found by the chat's own messageId.
     */
    public final ChatUpdateAdapter chatUpdateAdapter;

    /**
     * Used only by updateChatLayout; it matches each chat layout on messageId and id together.
     */
    public final ChatLayoutUpdateAdapter chatLayoutUpdateAdapter;

    /**
     * chatUpdateStatement and deleteByAppStatement are shared compiled statements. A caller
     * acquires one, binds it, executes it, and must release it afterwards so that the next call
     * can reuse it.
     */
    public final ChatUpdateStatement chatUpdateStatement;

    public final DeleteByAppStatement deleteByAppStatement;

    /**
     * Every collaborator gets the same database, so the transactions opened by the DAO methods
     * cover the statements those collaborators run.
     */
    public ChatDaoImpl(RoomDatabase __db) {
        super();
        this.database = __db;
        this.chatInsertionAdapter = new ChatInsertionAdapter(__db);
        this.actorInsertionAdapter = new ActorInsertionAdapter(__db);
        this.chatLayoutInsertionAdapter = new ChatLayoutInsertionAdapter(__db);
        this.layoutInsertionAdapter = new LayoutInsertionAdapter(__db);
        this.chatDeletionAdapter = new ChatDeletionAdapter(__db);
        this.chatUpdateAdapter = new ChatUpdateAdapter(__db);
        this.chatLayoutUpdateAdapter = new ChatLayoutUpdateAdapter(__db);
        this.chatUpdateStatement = new ChatUpdateStatement(__db);
        new AtomicBoolean(false);
        this.deleteByAppStatement = new DeleteByAppStatement(__db);
    }

    /**
     * assertNotSuspendingTransaction is Room's guard for this blocking call. The insert then runs
     * in a transaction: setTransactionSuccessful is reached only if insert returns, so
     * endTransaction in the finally block commits on success and rolls back when insert throws.
     */
    @Override
    public void insertChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatInsertionAdapter.insert(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * All chats are written in one transaction. An exception on any element skips
     * setTransactionSuccessful, so the chats already inserted in this call are rolled back as
     * well.
     */
    @Override
    public void insertChats(List<Chat> chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatInsertionAdapter.insertAll(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Wraps the inherited insertMessage in a transaction. Room transactions nest, so statements
     * the parent runs through this database join this one. They commit together only if the parent
     * returns normally; an exception rolls all of them back.
     */
    @Override
    public void insertMessage(Message message) {
        database.beginTransaction();
        try {
            super.insertMessage(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same transaction wrapper as insertMessage, placed around the whole list, so the batch is
     * committed or rolled back as one unit.
     */
    @Override
    public void insertMessages(List<Message> messages) {
        database.beginTransaction();
        try {
            super.insertMessages(messages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insertChat. Because the adapter uses INSERT OR REPLACE, an actor
     * that conflicts with an existing row on a unique key replaces that row.
     */
    @Override
    public void insertActor(Actor actor) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            actorInsertionAdapter.insert(actor);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * One transaction covers the whole list, so an exception on any actor leaves none of this
     * call's actors written.
     */
    @Override
    public void insertActors(ArrayList<Actor> actor) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            actorInsertionAdapter.insertAll(actor);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Chat layouts are written with INSERT OR REPLACE in one transaction. The readers later find
     * them by messageId, and loadLayouts uses them as the junction to newlayout.
     */
    @Override
    public void insertChatLayouts(List<? extends ChatLayout> chatLayouts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatLayoutInsertionAdapter.insertAll(chatLayouts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Layout rows are stored on their own. A layout comes back with a message only when a
     * chatLayout row links the layout's id to that message's messageId, through the join in
     * loadLayouts.
     */
    @Override
    public void insertLayouts(List<Layout> layouts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            layoutInsertionAdapter.insertAll(layouts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes only the newchats row whose messageId matches the chat; chatLayout rows with that
     * messageId stay in place. A chat with a null messageId binds NULL, which "messageId = ?"
     * cannot match, so nothing is deleted.
     */
    @Override
    public void deleteChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatDeletionAdapter.handle(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row found by the chat's current messageId, so this method
     * cannot change messageId itself; updateChatMessageId is the path that does. With no matching
     * row nothing changes, and UPDATE OR IGNORE skips a row whose update would break a constraint.
     */
    @Override
    public void updateChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatUpdateAdapter.handle(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each layout is matched on messageId and id together and overwritten, all in one transaction.
     * A layout with no matching row is not written, because this runs an update, not an insert.
     */
    @Override
    public void updateChatLayout(List<? extends ChatLayout> chatLayouts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatLayoutUpdateAdapter.handleAll(chatLayouts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Overwrites all twelve columns of the newchats row whose messageId equals oldMessageId; this
     * is how a message's id is changed. The arguments do not follow placeholder order:
     * oldMessageId is the fourth argument but is bound last, at the WHERE position. chatLayout
     * rows still keyed by the old id are not touched here.
     */
    @Override
    public void updateChatMessageId(Long index, String sessionId, String messageId, String oldMessageId,
                                    String createdTime, String message, String type, String direction, String status,
                                    String typeObject, String actorId, String appId, String meta) {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired and fully bound before the transaction begins. The
        // release in the finally block returns it even when executeUpdateDelete throws.
        final SupportSQLiteStatement stmt = chatUpdateStatement.acquire();
        int _argIndex = 1;
        if (index == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindLong(_argIndex, index);
        }
        _argIndex = 2;
        if (sessionId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (messageId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, messageId);
        }
        _argIndex = 4;
        if (createdTime == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, createdTime);
        }
        _argIndex = 5;
        if (message == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, message);
        }
        _argIndex = 6;
        if (type == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, type);
        }
        _argIndex = 7;
        if (direction == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, direction);
        }
        _argIndex = 8;
        if (status == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, status);
        }
        _argIndex = 9;
        if (typeObject == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, typeObject);
        }
        _argIndex = 10;
        if (actorId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, actorId);
        }
        _argIndex = 11;
        stmt.bindString(_argIndex, appId);
        _argIndex = 12;
        if (meta == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, meta);
        }
        // Position 13 is the WHERE clause, so the row is located by the old id while position 3
        // writes the new one. Example: messageId "b" with oldMessageId "a" turns row "a" into row
        // "b", carrying the other arguments as its new values.
        _argIndex = 13;
        if (oldMessageId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, oldMessageId);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            chatUpdateStatement.release(stmt);
        }
    }

    /**
     * Removes every newchats row for one appId in a single transaction; rows in chatLayout,
     * newlayout and actor are left as they are. A null appid binds NULL, and "appId=NULL" matches
     * no row, so nothing is deleted.
     */
    @Override
    public void deleteApp(String appid) {
        database.assertNotSuspendingTransaction();
        // Acquired before binding and released in the finally block, as updateChatMessageId does.
        final SupportSQLiteStatement stmt = deleteByAppStatement.acquire();
        int _argIndex = 1;
        if (appid == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, appid);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppStatement.release(stmt);
        }
    }

    /**
     * Returns every message of a session as a Message that combines the chat row with its chat
     * layouts, layouts and actor. A null sessionId or appId binds NULL; an equality test against
     * NULL never holds, so the list comes back empty. The cursor is read twice: the first pass
     * only collects keys, and the second builds the result once the loaders have filled the maps.
     */
    @Override
    public ArrayList getMessageList(String sessionId, String appId) {
        // Rows are ordered by createdTime, with ties broken by index and then by messageId. For
        // example, two rows with equal createdTime and index 2 and 1 come out as index 1 then
        // index 2.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime , `index`,messageId";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, appId);
        }
        database.assertNotSuspendingTransaction();
        // The cursor and the pooled RoomSQLiteQuery are both returned in the finally block, after
        // the result has been built or an exception has been thrown.
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, true);
        try {
            // Column positions are looked up by name once. getColumnIndexOrThrow fails at once if
            // the result lacks any of these twelve columns.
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
            // Both layout maps are keyed by messageId and the actor map by actorId. ArrayMap
            // accepts a null key, so a row with a null messageId or actorId still gets an entry.
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                // Rows that share a messageId get one list. Every Message built for such rows then
                // refers to the same ArrayList instance.
                if (_collectionChatLayouts.getOrDefault(_tmpKey, null) == null) {
                    _collectionChatLayouts.put(_tmpKey, new ArrayList<ChatLayout>());
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                if (_collectionLayouts.getOrDefault(_tmpKey_1, null) == null) {
                    _collectionLayouts.put(_tmpKey_1, new ArrayList<Layout>());
                }
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                // The actorId is registered with a null placeholder. loadActors later swaps in the
                // loaded Actor, and ids without an actor row stay mapped to null.
                _collectionActor.put(_tmpKey_2, null);
            }
            // Rewinds to before the first row so that the second moveToNext loop starts at row 0.
            // Without the rewind, the cursor would already be past the last row and the result
            // would be empty.
            _cursor.moveToPosition(-1);
            // The loaders have to run before the second pass, because they fill the lists and
            // actor entries that each Message takes.
            loadChatLayouts(_collectionChatLayouts);
            loadLayouts(_collectionLayouts);
            loadActors(_collectionActor);
            // Sized from the row count, since the second pass adds exactly one Message per cursor
            // row.
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Chat _tmpChat;
                // A Chat is built unless all twelve columns are NULL. In that case the Message is
                // still created and added, carrying a null chat.
                if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
                    _tmpChat = null;
                } else {
                    _tmpChat = new Chat();
                    final Long _tmpIndex;
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmpIndex = null;
                    } else {
                        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    // index is the only numeric column: it is read with getLong and boxed, and
                    // stays null when the column is NULL.
                    _tmpChat.setIndex(_tmpIndex);
                    final String _tmpSessionId;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmpSessionId = null;
                    } else {
                        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmpSessionId);
                    final String _tmpMessageId;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessageId = null;
                    } else {
                        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmpMessageId);
                    final String _tmpCreatedTime;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmpCreatedTime = null;
                    } else {
                        _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmpCreatedTime);
                    final String _tmpMessage;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmpMessage = null;
                    } else {
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmpMessage);
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmpType);
                    final String _tmpDirection;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmpDirection = null;
                    } else {
                        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmpDirection);
                    final String _tmpStatus;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmpStatus);
                    final String _tmpTypeObject;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmpTypeObject = null;
                    } else {
                        _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmpTypeObject);
                    final String _tmpActorId;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmpActorId = null;
                    } else {
                        _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmpActorId);
                    final String _tmpAppId;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmpAppId = null;
                    } else {
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmpAppId);
                    final String _tmpMeta;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmpMeta = null;
                    } else {
                        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmpMeta);
                }
                // The fallback to a new empty list keeps chatLayouts and layouts non-null even
                // when a key is missing from the map.
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                // Example: a row with actorId "a1" whose actor row exists gets that Actor. If no
                // actor row has id "a1", loadActors leaves "a1" mapped to null and the Message's
                // actor is null.
                final Actor _tmpActorCollection = _collectionActor.getOrDefault(_cursor.getString(_cursorIndexOfActorId), null);
                final Message _item = new Message();
                _item.setChat(_tmpChat);
                _item.setChatLayouts(_tmpChatLayoutsCollection);
                _item.setLayouts(_tmpLayoutsCollection);
                _item.setActor(_tmpActorCollection);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            sqLiteQuery.release();
        }
    }

    /**
     * Looks up one message by messageId and returns it fully assembled, or null when no row
     * matches. Only the first row becomes the result. The key pass still visits every row, and the
     * loaders fetch related rows for all of them.
     */
    @Override
    public Message findMessage(String messageId) {
        // A null messageId binds NULL, which the equality test cannot match, so the result is
        // null.
        final String _sql = "SELECT * FROM newchats WHERE messageId = ?";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, messageId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, true);
        try {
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
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                if (_collectionChatLayouts.getOrDefault(_tmpKey, null) == null) {
                    _collectionChatLayouts.put(_tmpKey, new ArrayList<ChatLayout>());
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                if (_collectionLayouts.getOrDefault(_tmpKey_1, null) == null) {
                    _collectionLayouts.put(_tmpKey_1, new ArrayList<Layout>());
                }
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                _collectionActor.put(_tmpKey_2, null);
            }
            _cursor.moveToPosition(-1);
            loadChatLayouts(_collectionChatLayouts);
            loadLayouts(_collectionLayouts);
            loadActors(_collectionActor);
            final Message _result;
            // moveToFirst returns false on an empty cursor, which is the path that yields null. It
            // also repositions the cursor after the key pass has run past the end.
            if (_cursor.moveToFirst()) {
                Chat _tmpChat;
                if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
                    _tmpChat = null;
                } else {
                    _tmpChat = new Chat();
                    final Long _tmpIndex;
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmpIndex = null;
                    } else {
                        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    _tmpChat.setIndex(_tmpIndex);
                    final String _tmpSessionId;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmpSessionId = null;
                    } else {
                        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmpSessionId);
                    final String _tmpMessageId;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessageId = null;
                    } else {
                        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmpMessageId);
                    final String _tmpCreatedTime;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmpCreatedTime = null;
                    } else {
                        _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmpCreatedTime);
                    final String _tmpMessage;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmpMessage = null;
                    } else {
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmpMessage);
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmpType);
                    final String _tmpDirection;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmpDirection = null;
                    } else {
                        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmpDirection);
                    final String _tmpStatus;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmpStatus);
                    final String _tmpTypeObject;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmpTypeObject = null;
                    } else {
                        _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmpTypeObject);
                    final String _tmpActorId;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmpActorId = null;
                    } else {
                        _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmpActorId);
                    final String _tmpAppId;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmpAppId = null;
                    } else {
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmpAppId);
                    final String _tmpMeta;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmpMeta = null;
                    } else {
                        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmpMeta);
                }
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                // The actor comes from the row's actorId. A message whose actor was never stored
                // gets a null actor, while its layout lists are empty lists, not null.
                final Actor _tmpActorCollection = _collectionActor.getOrDefault(_cursor.getString(_cursorIndexOfActorId), null);
                _result = new Message();
                _result.setChat(_tmpChat);
                _result.setChatLayouts(_tmpChatLayoutsCollection);
                _result.setLayouts(_tmpLayoutsCollection);
                _result.setActor(_tmpActorCollection);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            sqLiteQuery.release();
        }
    }

    /**
     * Same single-row mapping as findMessage, but returned as a Flow. The bound query outlives
     * this method.
     */
    @Override
    public Flow getMessage(String messageId) {
        // The query is bound once here and reused by every run of the callable below.
        final String _sql = "SELECT * FROM newchats WHERE  messageId=?";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, messageId);
        }
        // createFlow observes chatLayout, newlayout, actor and newchats. A write to any of them
        // re-runs call() and emits a new list. The false argument means each run is not wrapped in
        // a transaction.
        return CoroutinesRoom.createFlow(database, false, new String[]{"chatLayout","newlayout","actor","newchats"}, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                database.assertNotSuspendingTransaction();
                // The cursor is closed after each run, but the bound query is kept, because the
                // flow re-executes the same query each time an observed table changes.
                final Cursor _cursor = DBUtil.query(database, sqLiteQuery, false);
                try {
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
                    final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
                    final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
                    final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
                    // messageId is the filter, so the layout maps end with at most one key. The
                    // actor map gets one key per distinct actorId among the matching rows.
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                        if (_collectionChatLayouts.getOrDefault(_tmpKey, null) == null) {
                            _collectionChatLayouts.put(_tmpKey, new ArrayList<ChatLayout>());
                        }
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                        if (_collectionLayouts.getOrDefault(_tmpKey_1, null) == null) {
                            _collectionLayouts.put(_tmpKey_1, new ArrayList<Layout>());
                        }
                        final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                        _collectionActor.put(_tmpKey_2, null);
                    }
                    _cursor.moveToPosition(-1);
                    loadChatLayouts(_collectionChatLayouts);
                    loadLayouts(_collectionLayouts);
                    loadActors(_collectionActor);
                    final Message _result;
                    // As in findMessage, only the first row becomes the result.
                    if (_cursor.moveToFirst()) {
                        Chat _tmpChat;
                        if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
                            _tmpChat = null;
                        } else {
                            _tmpChat = new Chat();
                            final Long _tmpIndex;
                            if (_cursor.isNull(_cursorIndexOfIndex)) {
                                _tmpIndex = null;
                            } else {
                                _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                            }
                            _tmpChat.setIndex(_tmpIndex);
                            final String _tmpSessionId;
                            if (_cursor.isNull(_cursorIndexOfSessionId)) {
                                _tmpSessionId = null;
                            } else {
                                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                            }
                            _tmpChat.setSessionId(_tmpSessionId);
                            final String _tmpMessageId;
                            if (_cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessageId = null;
                            } else {
                                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                            }
                            _tmpChat.setMessageId(_tmpMessageId);
                            final String _tmpCreatedTime;
                            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                                _tmpCreatedTime = null;
                            } else {
                                _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
                            }
                            _tmpChat.setCreatedTime(_tmpCreatedTime);
                            final String _tmpMessage;
                            if (_cursor.isNull(_cursorIndexOfMessage)) {
                                _tmpMessage = null;
                            } else {
                                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                            }
                            _tmpChat.setMessage(_tmpMessage);
                            final String _tmpType;
                            if (_cursor.isNull(_cursorIndexOfType)) {
                                _tmpType = null;
                            } else {
                                _tmpType = _cursor.getString(_cursorIndexOfType);
                            }
                            _tmpChat.setType(_tmpType);
                            final String _tmpDirection;
                            if (_cursor.isNull(_cursorIndexOfDirection)) {
                                _tmpDirection = null;
                            } else {
                                _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                            }
                            _tmpChat.setDirection(_tmpDirection);
                            final String _tmpStatus;
                            if (_cursor.isNull(_cursorIndexOfStatus)) {
                                _tmpStatus = null;
                            } else {
                                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                            }
                            _tmpChat.setStatus(_tmpStatus);
                            final String _tmpTypeObject;
                            if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                                _tmpTypeObject = null;
                            } else {
                                _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
                            }
                            _tmpChat.setTypeObject(_tmpTypeObject);
                            final String _tmpActorId;
                            if (_cursor.isNull(_cursorIndexOfActorId)) {
                                _tmpActorId = null;
                            } else {
                                _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
                            }
                            _tmpChat.setActorId(_tmpActorId);
                            final String _tmpAppId;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmpAppId = null;
                            } else {
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpChat.setAppId(_tmpAppId);
                            final String _tmpMeta;
                            if (_cursor.isNull(_cursorIndexOfMeta)) {
                                _tmpMeta = null;
                            } else {
                                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                            }
                            _tmpChat.setMeta(_tmpMeta);
                        }
                        ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                        if (_tmpChatLayoutsCollection == null) {
                            _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                        }
                        ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                        if (_tmpLayoutsCollection == null) {
                            _tmpLayoutsCollection = new ArrayList<Layout>();
                        }
                        final Actor _tmpActorCollection = _collectionActor.getOrDefault(_cursor.getString(_cursorIndexOfActorId), null);
                        _result = new Message();
                        _result.setChat(_tmpChat);
                        _result.setChatLayouts(_tmpChatLayoutsCollection);
                        _result.setLayouts(_tmpLayoutsCollection);
                        _result.setActor(_tmpActorCollection);
                    } else {
                        _result = null;
                    }
                    // The dao hands this on as a list: empty when no row has the id.
                    return _result == null ? Collections.<Message>emptyList() : Collections.singletonList(_result);
                } finally {
                    _cursor.close();
                }
            }

            // The query goes back to Room's pool only when this callable becomes unreachable and
            // is finalized.
            @Override
            protected void finalize() {
                sqLiteQuery.release();
            }
        });
    }

    /**
     * Uses the same ordering as getMessageList. The bound query is handed to MessageLiveData
     * together with the tables it depends on, and it is not released here.
     */
    @Override
    public MessageLiveData getMessages(String sessionId, String appId) {
        // No query runs in this method. With a null sessionId or appId, the bound query matches no
        // row, as in getMessageList.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime ,`index`, messageId ";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, appId);
        }
        // MessageLiveData receives this DAO, the bound query, the database and the same four table
        // names that the Flow readers observe.
        return new MessageLiveData(this, sqLiteQuery, database, new String[]{"chatLayout", "newlayout", "actor", "newchats"});
    }

    /**
     * Emits the newest two messages of a session, newest first, and emits again whenever one of
     * the four observed tables changes.
     */
    @Override
    public Flow getLastMessage(String sessionId, String appId) {
        // Descending createdTime, then index, then messageId, capped at two rows. For example,
        // rows created at t1 < t2 < t3 yield [t3, t2]. A session with one message yields a
        // one-element list, and an empty session yields an empty list.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime DESC,`index` DESC, messageId DESC  LIMIT 2 ";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, appId);
        }
        // Observes the same four tables as getMessage, so the two-message list is recomputed when
        // a layout or actor changes as well as when a chat changes.
        return CoroutinesRoom.createFlow(database, false, new String[]{"chatLayout","newlayout","actor","newchats"}, new Callable<ArrayList>() {
            @Override
            public ArrayList call() throws Exception {
                database.assertNotSuspendingTransaction();
                final Cursor _cursor = DBUtil.query(database, sqLiteQuery, true);
                try {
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
                    final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
                    final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
                    final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
                    // With at most two rows, the key maps hold at most two entries each, so the
                    // loaders stay below the bind parameter limit and take their single-query
                    // path.
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                        if (_collectionChatLayouts.getOrDefault(_tmpKey, null) == null) {
                            _collectionChatLayouts.put(_tmpKey, new ArrayList<ChatLayout>());
                        }
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                        if (_collectionLayouts.getOrDefault(_tmpKey_1, null) == null) {
                            _collectionLayouts.put(_tmpKey_1, new ArrayList<Layout>());
                        }
                        final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                        _collectionActor.put(_tmpKey_2, null);
                    }
                    _cursor.moveToPosition(-1);
                    loadChatLayouts(_collectionChatLayouts);
                    loadLayouts(_collectionLayouts);
                    loadActors(_collectionActor);
                    // Sized from getCount, which LIMIT 2 keeps at two or fewer.
                    final ArrayList _result = new ArrayList(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        Chat _tmpChat;
                        if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
                            _tmpChat = null;
                        } else {
                            _tmpChat = new Chat();
                            final Long _tmpIndex;
                            if (_cursor.isNull(_cursorIndexOfIndex)) {
                                _tmpIndex = null;
                            } else {
                                _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                            }
                            _tmpChat.setIndex(_tmpIndex);
                            final String _tmpSessionId;
                            if (_cursor.isNull(_cursorIndexOfSessionId)) {
                                _tmpSessionId = null;
                            } else {
                                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                            }
                            _tmpChat.setSessionId(_tmpSessionId);
                            final String _tmpMessageId;
                            if (_cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessageId = null;
                            } else {
                                _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                            }
                            _tmpChat.setMessageId(_tmpMessageId);
                            final String _tmpCreatedTime;
                            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                                _tmpCreatedTime = null;
                            } else {
                                _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
                            }
                            _tmpChat.setCreatedTime(_tmpCreatedTime);
                            final String _tmpMessage;
                            if (_cursor.isNull(_cursorIndexOfMessage)) {
                                _tmpMessage = null;
                            } else {
                                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                            }
                            _tmpChat.setMessage(_tmpMessage);
                            final String _tmpType;
                            if (_cursor.isNull(_cursorIndexOfType)) {
                                _tmpType = null;
                            } else {
                                _tmpType = _cursor.getString(_cursorIndexOfType);
                            }
                            _tmpChat.setType(_tmpType);
                            final String _tmpDirection;
                            if (_cursor.isNull(_cursorIndexOfDirection)) {
                                _tmpDirection = null;
                            } else {
                                _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                            }
                            _tmpChat.setDirection(_tmpDirection);
                            final String _tmpStatus;
                            if (_cursor.isNull(_cursorIndexOfStatus)) {
                                _tmpStatus = null;
                            } else {
                                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                            }
                            _tmpChat.setStatus(_tmpStatus);
                            final String _tmpTypeObject;
                            if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                                _tmpTypeObject = null;
                            } else {
                                _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
                            }
                            _tmpChat.setTypeObject(_tmpTypeObject);
                            final String _tmpActorId;
                            if (_cursor.isNull(_cursorIndexOfActorId)) {
                                _tmpActorId = null;
                            } else {
                                _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
                            }
                            _tmpChat.setActorId(_tmpActorId);
                            final String _tmpAppId;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmpAppId = null;
                            } else {
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpChat.setAppId(_tmpAppId);
                            final String _tmpMeta;
                            if (_cursor.isNull(_cursorIndexOfMeta)) {
                                _tmpMeta = null;
                            } else {
                                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                            }
                            _tmpChat.setMeta(_tmpMeta);
                        }
                        ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                        if (_tmpChatLayoutsCollection == null) {
                            _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                        }
                        ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                        if (_tmpLayoutsCollection == null) {
                            _tmpLayoutsCollection = new ArrayList<Layout>();
                        }
                        final Actor _tmpActorCollection = _collectionActor.getOrDefault(_cursor.getString(_cursorIndexOfActorId), null);
                        final Message _item = new Message();
                        _item.setChat(_tmpChat);
                        _item.setChatLayouts(_tmpChatLayoutsCollection);
                        _item.setLayouts(_tmpLayoutsCollection);
                        _item.setActor(_tmpActorCollection);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in getMessage, the bound query is released only at finalization, because every
            // emission reuses it.
            @Override
            protected void finalize() {
                sqLiteQuery.release();
            }
        });
    }

    /**
     * Blocking, one-shot reader with LIMIT 1. It returns a list holding the single newest message
     * of the session, or an empty list when the session has none; it does not return null.
     */
    @Override
    public ArrayList fetchLastMessage(String sessionId, String appId) {
        // Same ordering as getLastMessage; only the top row is kept.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime DESC,`index` DESC, messageId DESC  LIMIT 1 ";
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            sqLiteQuery.bindNull(_argIndex);
        } else {
            sqLiteQuery.bindString(_argIndex, appId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, true);
        try {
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
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                if (_collectionChatLayouts.getOrDefault(_tmpKey, null) == null) {
                    _collectionChatLayouts.put(_tmpKey, new ArrayList<ChatLayout>());
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                if (_collectionLayouts.getOrDefault(_tmpKey_1, null) == null) {
                    _collectionLayouts.put(_tmpKey_1, new ArrayList<Layout>());
                }
                // At most one row reaches this point, so each map gets at most one key.
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                _collectionActor.put(_tmpKey_2, null);
            }
            _cursor.moveToPosition(-1);
            loadChatLayouts(_collectionChatLayouts);
            loadLayouts(_collectionLayouts);
            loadActors(_collectionActor);
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Chat _tmpChat;
                if (_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta)) {
                    _tmpChat = null;
                } else {
                    _tmpChat = new Chat();
                    final Long _tmpIndex;
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmpIndex = null;
                    } else {
                        _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    _tmpChat.setIndex(_tmpIndex);
                    final String _tmpSessionId;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmpSessionId = null;
                    } else {
                        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmpSessionId);
                    final String _tmpMessageId;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessageId = null;
                    } else {
                        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmpMessageId);
                    final String _tmpCreatedTime;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmpCreatedTime = null;
                    } else {
                        _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmpCreatedTime);
                    final String _tmpMessage;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmpMessage = null;
                    } else {
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmpMessage);
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmpType);
                    final String _tmpDirection;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmpDirection = null;
                    } else {
                        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmpDirection);
                    final String _tmpStatus;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmpStatus);
                    final String _tmpTypeObject;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmpTypeObject = null;
                    } else {
                        _tmpTypeObject = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmpTypeObject);
                    final String _tmpActorId;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmpActorId = null;
                    } else {
                        _tmpActorId = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmpActorId);
                    final String _tmpAppId;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmpAppId = null;
                    } else {
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmpAppId);
                    final String _tmpMeta;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmpMeta = null;
                    } else {
                        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmpMeta);
                }
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.getOrDefault(_cursor.getString(_cursorIndexOfMessageId), null);
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                final Actor _tmpActorCollection = _collectionActor.getOrDefault(_cursor.getString(_cursorIndexOfActorId), null);
                final Message _item = new Message();
                _item.setChat(_tmpChat);
                _item.setChatLayouts(_tmpChatLayoutsCollection);
                _item.setLayouts(_tmpLayoutsCollection);
                _item.setActor(_tmpActorCollection);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            sqLiteQuery.release();
        }
    }

    /**
     * Fills each list in the map with the chatLayout rows whose messageId equals that list's key,
     * appending them in cursor order. Keys with no rows keep an empty list. Nothing is returned:
     * results go into the lists that the caller has already placed in the map.
     */
    public void loadChatLayouts(ArrayMap<String, ArrayList<ChatLayout>> _map) {
        final Set<String> _keySet = _map.keySet();
        // With no keys, there is nothing to load and no query is built.
        if (_keySet.isEmpty()) {
            return;
        }
        // Large key sets are queried in chunks that fit SQLite's bind parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Example with Room's limit of 999: 2000 keys are loaded by recursive calls of 999,
            // 999 and then 2 keys. The chunk maps hold the same ArrayList objects as the caller's
            // map, so rows loaded per chunk show up in the caller's lists without any copying
            // back.
            ArrayMap<String, ArrayList<ChatLayout>> _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            while (_mapIndex < _map.size()) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadChatLayouts(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Loads the final partial chunk, such as the last 2 of 2000 keys. When the key count
            // is an exact multiple of 999 the counter is 0 here, and no extra query runs.
            if (_tmpIndex > 0) {
                loadChatLayouts(_tmpInnerMap);
            }
            return;
        }
        // appendPlaceholders writes one comma-separated question mark per key, so three keys give
        // "IN (?,?,?)". The keys are then bound to positions 1 to n in key-set iteration order,
        // which matches the placeholder count.
        StringBuilder _stringBuilder = new StringBuilder("SELECT `id`,`messageId`,`value`,`isSelected` FROM `chatLayout` WHERE `messageId` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Iterator<String> iterator = _keySet.iterator(); iterator.hasNext();) {
            final String _item = iterator.next();
            // A null key binds NULL. "messageId IN (NULL)" matches no row, so that key's list
            // stays empty.
            if (_item == null) {
                sqLiteQuery.bindNull(_argIndex);
            } else {
                sqLiteQuery.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, false);
        try {
            // The key column is looked up by name. If it is missing, the method returns early and
            // leaves every list empty.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "messageId");
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed positions follow the column order of the SELECT above.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfMessageId = 1;
            final int _cursorIndexOfValue = 2;
            final int _cursorIndexOfIsSelected = 3;
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                final ArrayList<ChatLayout> _tmpRelation = _map.getOrDefault(_tmpKey, null);
                // Each row is appended to its key's list. A message with three chatLayout rows
                // therefore ends with three ChatLayout entries.
                if (_tmpRelation != null) {
                    final ChatLayout _item_1;
                    final String _tmpId;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                    }
                    final String _tmpMessageId;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessageId = null;
                    } else {
                        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    final String _tmpValue;
                    if (_cursor.isNull(_cursorIndexOfValue)) {
                        _tmpValue = null;
                    } else {
                        _tmpValue = _cursor.getString(_cursorIndexOfValue);
                    }
                    final boolean _tmpIsSelected;
                    final int _tmp;
                    // ChatLayoutInsertionAdapter stores isSelected as 1 or 0, and any nonzero
                    // value reads back as true.
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                    _tmpIsSelected = _tmp != 0;
                    _item_1 = new ChatLayout();
                    _item_1.setId(_tmpId);
                    _item_1.setMessageId(_tmpMessageId);
                    _item_1.setValue(_tmpValue);
                    _item_1.setSelected(_tmpIsSelected);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Loads Layout rows for each messageId key by joining chatLayout, used as a junction, to
     * newlayout on id, and appends them to that key's list. A layout linked to two messages is
     * read once per link and ends up as a separate Layout object in both lists. Because the join
     * is inner, a chatLayout row whose id has no newlayout row adds nothing.
     */
    public void loadLayouts(ArrayMap<String, ArrayList<Layout>> _map) {
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        // Large key sets are queried in chunks that fit SQLite's bind parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Uses the same chunking as loadChatLayouts. The chunk maps share the caller's lists,
            // so nothing needs copying back.
            ArrayMap<String, ArrayList<Layout>> _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            while (_mapIndex < _map.size()) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadLayouts(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadLayouts(_tmpInnerMap);
            }
            return;
        }
        // The IN list filters on the junction's messageId, with one placeholder per key, built and
        // bound as in loadChatLayouts.
        StringBuilder _stringBuilder = new StringBuilder("SELECT `newlayout`.`id` AS `id`,`newlayout`.`type` AS `type`,`newlayout`.`rowIndex` AS `rowIndex`,`newlayout`.`arrangement` AS `arrangement`,`newlayout`.`content` AS `content`,_junction.`messageId` FROM `chatLayout` AS _junction INNER JOIN `newlayout` ON (_junction.`id` = `newlayout`.`id`) WHERE _junction.`messageId` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Iterator<String> iterator = _keySet.iterator(); iterator.hasNext();) {
            final String _item = iterator.next();
            if (_item == null) {
                sqLiteQuery.bindNull(_argIndex);
            } else {
                sqLiteQuery.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, false);
        try {
            // The junction's messageId is the sixth selected column.
            final int _itemKeyIndex = 5;
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfType = 1;
            final int _cursorIndexOfRowIndex = 2;
            final int _cursorIndexOfArrangement = 3;
            final int _cursorIndexOfContent = 4;
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                final ArrayList<Layout> _tmpRelation = _map.getOrDefault(_tmpKey, null);
                if (_tmpRelation != null) {
                    final Layout _item_1;
                    final String _tmpId;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                    }
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    final int _tmpRowIndex;
                    // rowIndex is read with getInt into a primitive, matching the number that
                    // LayoutInsertionAdapter binds.
                    _tmpRowIndex = _cursor.getInt(_cursorIndexOfRowIndex);
                    final String _tmpArrangement;
                    if (_cursor.isNull(_cursorIndexOfArrangement)) {
                        _tmpArrangement = null;
                    } else {
                        _tmpArrangement = _cursor.getString(_cursorIndexOfArrangement);
                    }
                    final String _tmpContent;
                    if (_cursor.isNull(_cursorIndexOfContent)) {
                        _tmpContent = null;
                    } else {
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                    }
                    _item_1 = new Layout();
                    _item_1.setId(_tmpId);
                    _item_1.setType(_tmpType);
                    _item_1.setRowIndex(_tmpRowIndex);
                    _item_1.setArrangement(_tmpArrangement);
                    _item_1.setContent(_tmpContent);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Replaces each null placeholder in the map with the Actor whose id equals the key. Unlike the
     * layout loaders, this one writes results into the map itself, so keys without an actor row
     * keep null. Example: for ids "a1" and "a2" where only "a1" exists in the actor table, the map
     * ends with "a1" mapped to its Actor and "a2" mapped to null.
     */
    public void loadActors(ArrayMap<String, Actor> _map) {
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        // Large key sets are queried in chunks; the loaded actors are copied back into the map.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Each chunk starts with null values and is merged back with putAll after its
            // recursive call, because the loaded Actors land in the chunk map rather than in the
            // caller's map. For example, 1000 ids are loaded as 999 and then 1.
            ArrayMap<String, Actor> _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            while (_mapIndex < _map.size()) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadActors(_tmpInnerMap);
                    _map.putAll((java.util.Map<String, Actor>) _tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadActors(_tmpInnerMap);
                _map.putAll((java.util.Map<String, Actor>) _tmpInnerMap);
            }
            return;
        }
        // Selects the five actor columns in the order ActorInsertionAdapter writes them, which
        // puts id at position 1.
        StringBuilder _stringBuilder = new StringBuilder("SELECT `name`,`id`,`type`,`service`,`photoUrl` FROM `actor` WHERE `id` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Iterator<String> iterator = _keySet.iterator(); iterator.hasNext();) {
            final String _item = iterator.next();
            if (_item == null) {
                sqLiteQuery.bindNull(_argIndex);
            } else {
                sqLiteQuery.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, sqLiteQuery, false);
        try {
            // The key is the actor's own id column. If that column is missing, the map keeps its
            // null placeholders.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfName = 0;
            final int _cursorIndexOfId = 1;
            final int _cursorIndexOfType = 2;
            final int _cursorIndexOfService = 3;
            final int _cursorIndexOfPhotoUrl = 4;
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // containsKey is used instead of a value check because every entry starts as null.
                // The put then overwrites the placeholder; if two rows had the same id, the later
                // row would win.
                if (_map.containsKey(_tmpKey)) {
                    final Actor _item_1;
                    _item_1 = new Actor();
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.setName(_tmpName);
                    final String _tmpId;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                    }
                    _item_1.setId(_tmpId);
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    _item_1.setType(_tmpType);
                    final String _tmpService;
                    if (_cursor.isNull(_cursorIndexOfService)) {
                        _tmpService = null;
                    } else {
                        _tmpService = _cursor.getString(_cursorIndexOfService);
                    }
                    _item_1.setService(_tmpService);
                    final String _tmpPhotoUrl;
                    if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
                        _tmpPhotoUrl = null;
                    } else {
                        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
                    }
                    _item_1.setPhotoUrl(_tmpPhotoUrl);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
