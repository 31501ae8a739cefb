/*
 * Runs a message query on each call and returns the whole result as Message objects, each with its
 * Chat row, chat layouts, layouts and actor. call() reads the cursor twice. The first pass gathers
 * messageId and actorId keys, and the ChatDaoImpl in relations loads the related rows for them in
 * bulk. The second pass builds one Message per row in cursor order. The RoomSQLiteQuery is held
 * for the callable's whole lifetime, so call() can run more than once, and it goes back to Room
 * only when the callable is finalized.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zoho.desk.conversation.pojo.Actor;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessageQueryCallable implements Callable<List<Message>> {
    public final RoomSQLiteQuery query;
    /**
     * Supplies both the database the query runs on and the loaders for related rows.
     */
    public final ChatDaoImpl relations;

    public MessageQueryCallable(ChatDaoImpl chatDao, RoomSQLiteQuery query) {
        this.relations = chatDao;
        this.query = query;
    }

    @Override
    public void finalize() {
        // Returns the query to Room's shared pool; it must not be bound or run after this.
        this.query.release();
    }

    @Override
    public List<Message> call() throws Exception {
        ChatDaoImpl chatDao = this.relations;
        // The true flag lets Room hand back an in-memory copy of the result, since the rows are
        // walked twice below.
        Cursor query = DBUtil.query(chatDao.database, this.query, true);
        // The finally closes the cursor on every exit, including a missing column or a loader that
        // throws.
        try {
            // Each lookup throws if the result lacks that column, so the query must select every
            // Chat column under these names.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "index");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "sessionId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "messageId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "createdTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "message");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "direction");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "typeObject");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "actorId");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "appId");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "meta");
            // arrayMap (chat layouts) and arrayMap2 (layouts) are keyed by messageId; arrayMap3
            // (actors) is keyed by actorId.
            ArrayMap<String, ArrayList<ChatLayout>> arrayMap = new ArrayMap<>();
            ArrayMap<String, ArrayList<Layout>> arrayMap2 = new ArrayMap<>();
            ArrayMap<String, Actor> arrayMap3 = new ArrayMap<>();
            // First pass collects the relation keys so the related rows can be loaded in bulk.
            while (query.moveToNext()) {
                String string = query.getString(columnIndexOrThrow3);
                // An existing list is kept for a repeated messageId, so rows with the same id
                // share one list.
                if (arrayMap.getOrDefault(string, null) == null) {
                    arrayMap.put(string, new ArrayList());
                }
                String string2 = query.getString(columnIndexOrThrow3);
                if (arrayMap2.getOrDefault(string2, null) == null) {
                    arrayMap2.put(string2, new ArrayList());
                }
                // Actor keys start with null values; duplicates collapse into one entry.
                arrayMap3.put(query.getString(columnIndexOrThrow10), null);
            }
            // Rewinds to before the first row so the second loop sees every row again; without it
            // the result would be empty.
            query.moveToPosition(-1);
            // The maps are read back below, so whatever these loaders leave in them is what each
            // Message receives.
            this.relations.loadChatLayouts(arrayMap);
            this.relations.loadLayouts(arrayMap2);
            this.relations.loadActors(arrayMap3);
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                Chat chat;
                // Chat is null only when all twelve columns are null; any single non-null column
                // yields a Chat with the rest null.
                if (query.isNull(columnIndexOrThrow) && query.isNull(columnIndexOrThrow2) && query.isNull(columnIndexOrThrow3) && query.isNull(columnIndexOrThrow4) && query.isNull(columnIndexOrThrow5) && query.isNull(columnIndexOrThrow6) && query.isNull(columnIndexOrThrow7) && query.isNull(columnIndexOrThrow8) && query.isNull(columnIndexOrThrow9) && query.isNull(columnIndexOrThrow10) && query.isNull(columnIndexOrThrow11) && query.isNull(columnIndexOrThrow12)) {
                    chat = null;
                } else {
                    chat = new Chat();
                    chat.setIndex(query.isNull(columnIndexOrThrow) ? null : Long.valueOf(query.getLong(columnIndexOrThrow)));
                    chat.setSessionId(query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2));
                    chat.setMessageId(query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                    chat.setCreatedTime(query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4));
                    chat.setMessage(query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5));
                    chat.setType(query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6));
                    chat.setDirection(query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7));
                    chat.setStatus(query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8));
                    chat.setTypeObject(query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9));
                    chat.setActorId(query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
                    chat.setAppId(query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11));
                    chat.setMeta(query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12));
                }
                // A missing or null entry falls back to a new empty list, so a Message never holds
                // a null list.
                ArrayList<ChatLayout> orDefault = arrayMap.getOrDefault(query.getString(columnIndexOrThrow3), null);
                if (orDefault == null) {
                    orDefault = new ArrayList<>();
                }
                ArrayList<Layout> orDefault2 = arrayMap2.getOrDefault(query.getString(columnIndexOrThrow3), null);
                if (orDefault2 == null) {
                    orDefault2 = new ArrayList<>();
                }
                // Stays null when the loader put no actor for this actorId.
                Actor actor = arrayMap3.getOrDefault(query.getString(columnIndexOrThrow10), null);
                Message message = new Message();
                message.setChat(chat);
                message.setChatLayouts(orDefault);
                message.setLayouts(orDefault2);
                message.setActor(actor);
                arrayList.add(message);
            }
            // An empty result returns an empty list, not null.
            return arrayList;
        } finally {
            query.close();
        }
    }
}
