/*
 * Reads and writes key/value label rows in the ZDLabelEntity table through Room. Reads arrive as a
 * Flow that reruns its query and emits the full table whenever Room reports a change to that
 * table, so a write made through updateResource reaches collectors as a new list. Writes go
 * through ZDLabelInsertAdapter inside a single transaction.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class ZDLabelResourceDao extends ZDChatDao {
    public final RoomDatabase database;
    public final ZDLabelInsertAdapter insertAdapter;

    public ZDLabelResourceDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new ZDLabelInsertAdapter(roomDatabase);
    }

    @Override
    public Flow<List<ZDLabelEntity>> getResources() {
        // Takes zero bind arguments. Every rerun of the flow reuses this one query, and it is
        // released only when the callable is finalized.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ZDLabelEntity", 0);
        // false means the query is not wrapped in a transaction; the table array names what the
        // flow watches for changes.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"ZDLabelEntity"}, new Callable<List<ZDLabelEntity>>() {
            @Override
            public void finalize() {
                acquire.release();
            }

            @Override
            public List<ZDLabelEntity> call() throws Exception {
                // false means no cursor copy is requested, since the rows are read in a single
                // pass.
                Cursor query = DBUtil.query(ZDLabelResourceDao.this.database, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "key");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "value");
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        ZDLabelEntity zDLabelEntity = new ZDLabelEntity();
                        String str = null;
                        zDLabelEntity.setKey(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow));
                        if (!query.isNull(columnIndexOrThrow2)) {
                            str = query.getString(columnIndexOrThrow2);
                        }
                        zDLabelEntity.setValue(str);
                        arrayList.add(zDLabelEntity);
                    }
                    // An empty table emits an empty list.
                    return arrayList;
                } finally {
                    query.close();
                }
            }
        });
    }

    @Override
    public void updateResource(ArrayList<ZDLabelEntity> arrayList) {
        // Room throws here if a suspending transaction is active, keeping this blocking write out
        // of it.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All entities commit together. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch.
            this.insertAdapter.insert(arrayList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
