/*
 * Keeps each topic in one row, with the filter columns categoryId, type and label beside the whole
 * entity as Gson JSON, and rowId fixing list order. Reads decode the JSON. The comment-count and
 * vote methods read a topic, change it and write it back through update. Writes run inside a
 * transaction of the shared RoomDatabase, and queries and statements are released or closed in
 * finally blocks.
 */
package com.zoho.desk.asap.asap_community.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.zoho.desk.asap.asap_community.entities.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written in the shape Room generates for CommunityTopicDAO. A topic is kept as JSON beside
 * the columns the lists are filtered by.
 */
public final class CommunityTopicDAOImpl implements CommunityTopicDAO {
    /**
     * Seven placeholders, bound by bindFilter in this order: categoryId three times, type twice,
     * label twice. With categoryId "-1", type "IDEA" and label null, only the type test narrows
     * the rows.
     */
    private static final String FILTER = " WHERE (? IS NULL OR ? = '-1' OR `categoryId` = ?) AND (? IS NULL OR `type` = ?)"
            + " AND (? IS NULL OR `label` = ?)";

    private final RoomDatabase database;
    private final Gson gson = new Gson();

    public CommunityTopicDAOImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<TopicEntity> getTopicsByFilter(String categoryId, String type, String label) {
        // The 7 is FILTER's placeholder count. Ordering by the AUTOINCREMENT rowId returns topics
        // in the order their rows were written.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `topic` FROM `DeskCommunityTopic`" + FILTER + " ORDER BY `rowId`", 7);
        bindFilter(query, categoryId, type, label);
        final Cursor cursor = database.query(query, null);
        try {
            List<TopicEntity> topics = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                topics.add(gson.fromJson(cursor.getString(0), TopicEntity.class));
            }
            return topics;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertTopics(List<TopicEntity> topics) {
        // INSERT OR REPLACE with the unique index on id deletes an older row with the same id and
        // adds a new one with a higher rowId, so a re-inserted topic moves to the end of the list
        // order.
        final SupportSQLiteStatement stmt = database.compileStatement(
                "INSERT OR REPLACE INTO `DeskCommunityTopic` (`id`,`categoryId`,`type`,`label`,`topic`) VALUES (?,?,?,?,?)");
        database.beginTransaction();
        try {
            for (TopicEntity topic : topics) {
                bindTopic(stmt, topic);
                // bindTopic fills placeholders 2 to 5 and the id goes in 1; the id column is NOT
                // NULL, so each topic needs an id.
                stmt.bindString(1, topic.getId());
                stmt.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            CommunityCategoryDAOImpl.close(stmt);
            database.endTransaction();
        }
    }

    @Override
    public void saveTopic(String topicId, TopicEntity topic) {
        // Updating first keeps the row's rowId, and so its place in a list; only when no row is
        // held under topicId is the topic appended by an insert.
        if (update(topicId, topic) == 0) {
            insertTopics(java.util.Collections.singletonList(topic));
        }
    }

    @Override
    public void updateTopic(String topicId, TopicEntity topic) {
        update(topicId, topic);
    }

    @Override
    public void updateCommentCount(String topicId, String commentCount, String latestCommentTime) {
        TopicEntity topic = getTopic(topicId);
        if (topic != null) {
            topic.setCommentCount(commentCount);
            if (latestCommentTime != null) {
                topic.setLatestCommentTime(latestCommentTime);
            }
            update(topicId, topic);
        }
    }

    @Override
    public void markTopicVoted(String topicId) {
        TopicEntity topic = getTopic(topicId);
        // An already voted topic is left alone, so calling this twice adds one like, not two.
        if (topic != null && !topic.isVoted()) {
            topic.setVoted(true);
            try {
                // A count of "4" becomes "5". Integer.parseInt throws NumberFormatException for
                // null too, so a null count stays null while the topic is still marked voted.
                topic.setLikeCount(String.valueOf(Integer.parseInt(topic.getLikeCount()) + 1));
            } catch (NumberFormatException ignored) {
                // A count that is not a number is left as it is.
            }
            update(topicId, topic);
        }
    }

    @Override
    public void deleteTopics(String categoryId, String type, String label) {
        final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM `DeskCommunityTopic`" + FILTER);
        bindFilter(stmt, categoryId, type, label);
        execute(stmt);
    }

    @Override
    public void clearTopics(String categoryId) {
        // With categoryId null or "-1" every row goes, since the type and label tests pass on
        // null.
        deleteTopics(categoryId, null, null);
    }

    @Override
    public void deleteTopic(String topicId) {
        final SupportSQLiteStatement stmt = database.compileStatement("DELETE FROM `DeskCommunityTopic` WHERE `id` = ?");
        bind(stmt, 1, topicId);
        execute(stmt);
    }

    private TopicEntity getTopic(String topicId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `topic` FROM `DeskCommunityTopic` WHERE `id` = ?", 1);
        // A null id is bound as NULL, which `id = ?` never matches, so the result is null.
        if (topicId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, topicId);
        }
        final Cursor cursor = database.query(query, null);
        try {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), TopicEntity.class) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Replaces the row of topicId in place; the number of rows changed. */
    private int update(String topicId, TopicEntity topic) {
        // Setting `id` to the topic's own id moves a row held under a permalink to the topic's id,
        // so later lookups by that id find it; placeholder 6 is the key the row was held under.
        final SupportSQLiteStatement stmt = database.compileStatement(
                "UPDATE `DeskCommunityTopic` SET `id` = ?, `categoryId` = ?, `type` = ?, `label` = ?, `topic` = ? WHERE `id` = ?");
        bindTopic(stmt, topic);
        stmt.bindString(1, topic.getId());
        bind(stmt, 6, topicId);
        return execute(stmt);
    }

    private void bindTopic(SupportSQLiteStatement stmt, TopicEntity topic) {
        bind(stmt, 2, topic.getCategoryId());
        bind(stmt, 3, topic.getType());
        bind(stmt, 4, topic.getLabel());
        stmt.bindString(5, gson.toJson(topic));
    }

    private static void bindFilter(androidx.sqlite.db.SupportSQLiteProgram program, String categoryId, String type, String label) {
        String[] values = {categoryId, categoryId, categoryId, type, type, label, label};
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                program.bindNull(i + 1);
            } else {
                program.bindString(i + 1, values[i]);
            }
        }
    }

    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Returns the number of rows changed or deleted, which saveTopic reads through update; without
     * setTransactionSuccessful the write rolls back.
     */
    private int execute(SupportSQLiteStatement stmt) {
        database.beginTransaction();
        try {
            int changed = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return changed;
        } finally {
            CommunityCategoryDAOImpl.close(stmt);
            database.endTransaction();
        }
    }
}
