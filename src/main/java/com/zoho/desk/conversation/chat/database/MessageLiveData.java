/*
 * Pages chat messages out of Room for a paging list, turning each page's rows into Message objects
 * that carry their Chat row, chat layouts, layouts and actor. The constructor ties the source to
 * Room's invalidation tracker, so a change to the watched tables invalidates it, and it drops that
 * observer once the source is invalidated. convertRows copies the page into memory and walks it
 * once to collect message and actor keys. It then asks the ChatDaoImpl in relations to load the
 * related rows for those keys, and walks the copy again to build one Message per row in cursor
 * order.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;

import com.zoho.desk.conversation.pojo.Actor;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Set;

public final class MessageLiveData extends LimitOffsetPagingSource<Message> {
    /**
     * Loader of related rows; convertRows hands it the key maps it builds for each page.
     */
    public final ChatDaoImpl relations;

    public MessageLiveData(ChatDaoImpl chatDao, RoomSQLiteQuery simpleSQLiteQuery, RoomDatabase roomDatabase, String... strArr) {
        super(simpleSQLiteQuery, roomDatabase, strArr);
        this.relations = chatDao;
        // Room's paging (2.8) drops a change that lands while the first page loads, and the list then
        // stays stale: a change to the tables from now on invalidates this source.
        InvalidationTracker.Observer changes = new InvalidationTracker.Observer(strArr) {
            @Override
            public void onInvalidated(Set<String> tables) {
                // Invalidating makes the pager create a fresh source and reload, instead of
                // keeping a page loaded before the change.
                invalidate();
            }
        };
        roomDatabase.getInvalidationTracker().addObserver(changes);
        // An invalidated source is never reused, so its observer is removed here; otherwise each
        // replaced source would stay registered with the tracker and keep firing.
        registerInvalidatedCallback(() -> {
            roomDatabase.getInvalidationTracker().removeObserver(changes);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public ArrayList convertRows(Cursor cursor) {
        // The paging cursor only steps forward, and the rows are read twice below: copy them first.
        MatrixCursor rows = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = cursor.isNull(i) ? null : cursor.getString(i);
            rows.addRow(row);
        }
        // From here on every read uses the copy, whose position starts before the first row.
        cursor = rows;
        // Each lookup throws if the result lacks that column, so the query must select all twelve
        // Chat columns under these names.
        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "index");
        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "message");
        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "typeObject");
        int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "actorId");
        int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "appId");
        int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "meta");
        // arrayMap (chat layouts) and arrayMap2 (layouts) are keyed by messageId; arrayMap3
        // (actors) is keyed by actorId.
        ArrayMap<String, ArrayList<ChatLayout>> arrayMap = new ArrayMap<>();
        ArrayMap<String, ArrayList<Layout>> arrayMap2 = new ArrayMap<>();
        ArrayMap<String, Actor> arrayMap3 = new ArrayMap<>();
        // First pass collects the relation keys so the related rows can be loaded in bulk.
        while (cursor.moveToNext()) {
            String string = cursor.getString(columnIndexOrThrow3);
            // A messageId seen on an earlier row keeps its existing list, so duplicate ids share
            // one list.
            if (arrayMap.getOrDefault(string, null) == null) {
                arrayMap.put(string, new ArrayList<>());
            }
            String string2 = cursor.getString(columnIndexOrThrow3);
            if (arrayMap2.getOrDefault(string2, null) == null) {
                arrayMap2.put(string2, new ArrayList<>());
            }
            // Actor keys start with null values; a repeated actorId just overwrites the same
            // entry.
            arrayMap3.put(cursor.getString(columnIndexOrThrow10), null);
        }
        // Rewinds to before the first row; without this the second loop would start at the end and
        // return an empty list.
        cursor.moveToPosition(-1);
        ChatDaoImpl chatDao = this.relations;
        // The maps are read back below, so whatever these loaders leave in them is what each
        // Message receives.
        chatDao.loadChatLayouts(arrayMap);
        chatDao.loadLayouts(arrayMap2);
        chatDao.loadActors(arrayMap3);
        ArrayList arrayList = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            Chat chat;
            // Chat is null only when all twelve columns are null. A row with any value, say only a
            // messageId, still gets a Chat with its other fields null.
            if (cursor.isNull(columnIndexOrThrow) && cursor.isNull(columnIndexOrThrow2) && cursor.isNull(columnIndexOrThrow3) && cursor.isNull(columnIndexOrThrow4) && cursor.isNull(columnIndexOrThrow5) && cursor.isNull(columnIndexOrThrow6) && cursor.isNull(columnIndexOrThrow7) && cursor.isNull(columnIndexOrThrow8) && cursor.isNull(columnIndexOrThrow9) && cursor.isNull(columnIndexOrThrow10) && cursor.isNull(columnIndexOrThrow11) && cursor.isNull(columnIndexOrThrow12)) {
                chat = null;
            } else {
                chat = new Chat();
                // The index cell was copied as text, so getLong reads it back from that text.
                chat.setIndex(cursor.isNull(columnIndexOrThrow) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow)));
                chat.setSessionId(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
                chat.setMessageId(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
                chat.setCreatedTime(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
                chat.setMessage(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
                chat.setType(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
                chat.setDirection(cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7));
                chat.setStatus(cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8));
                chat.setTypeObject(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9));
                chat.setActorId(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getString(columnIndexOrThrow10));
                chat.setAppId(cursor.isNull(columnIndexOrThrow11) ? null : cursor.getString(columnIndexOrThrow11));
                chat.setMeta(cursor.isNull(columnIndexOrThrow12) ? null : cursor.getString(columnIndexOrThrow12));
            }
            // Rows sharing a messageId get the same list instance. A missing or null entry falls
            // back to a new empty list, so a Message never holds a null list.
            ArrayList<ChatLayout> orDefault = arrayMap.getOrDefault(cursor.getString(columnIndexOrThrow3), null);
            if (orDefault == null) {
                orDefault = new ArrayList<>();
            }
            ArrayList<Layout> orDefault2 = arrayMap2.getOrDefault(cursor.getString(columnIndexOrThrow3), null);
            if (orDefault2 == null) {
                orDefault2 = new ArrayList<>();
            }
            // Stays null when the loader put no actor for this actorId.
            Actor actor = arrayMap3.getOrDefault(cursor.getString(columnIndexOrThrow10), null);
            Message message = new Message();
            message.setChat(chat);
            message.setChatLayouts(orDefault);
            message.setLayouts(orDefault2);
            message.setActor(actor);
            arrayList.add(message);
        }
        return arrayList;
    }
}
