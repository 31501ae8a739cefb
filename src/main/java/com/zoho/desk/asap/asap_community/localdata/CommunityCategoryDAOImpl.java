/*
 * Reads and writes the community category table through Room's low-level query and statement
 * objects, mapping each row to a CommunityCategoryEntity by column position in COLUMNS order. Each
 * read goes through list or count, which close the cursor and release the pooled query. Each write
 * compiles a statement, runs it inside a transaction and then closes it. The Flowable reader
 * re-runs the root query whenever Room's invalidation tracker reports the table changed.
 * Permissions are written as a JSON array and read back as a list, with null staying null.
 */
package com.zoho.desk.asap.asap_community.localdata;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Hand-written in the shape Room generates for CommunityCategoryDAO. The permissions list is kept
 * as JSON.
 */
public final class CommunityCategoryDAOImpl implements CommunityCategoryDAO {
    static final String TABLE = "DeskCommunityCategory";
    /**
     * Reads map columns by index, so this order must match both insertAll's bind positions and
     * list's getter indexes; adding a column means changing all three.
     */
    private static final String COLUMNS = "`id`,`parentCategoryId`,`name`,`description`,`photoUrl`,`postCount`,`subForumCount`,"
            + "`commentCount`,`followersCount`,`isLocked`,`isFollowing`,`permissions`,`hasTopics`,`hasComments`";
    /**
     * A category counts as a root when it has no parent or its parent id is absent from the table,
     * so a sub-category whose parent never arrived still shows at the top. rowId is never written
     * here, so its values, and with them the order, come from the table.
     */
    private static final String ROOTS = "SELECT " + COLUMNS + " FROM `DeskCommunityCategory` WHERE `parentCategoryId` IS NULL"
            + " OR `parentCategoryId` NOT IN (SELECT `id` FROM `DeskCommunityCategory`) ORDER BY `rowId`";

    /**
     * Supplies the pooled queries, compiled statements, transactions and invalidation tracker that
     * every method here uses.
     */
    private final RoomDatabase database;
    private final Gson gson = new Gson();

    public CommunityCategoryDAOImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Flowable<List<CommunityCategoryEntity>> getViewableCommunityRootCategoriesFlowable() {
        // Emits the current roots at once, then again after each invalidation of the table. With
        // LATEST, a slow subscriber skips to the newest list instead of queueing every one.
        return Flowable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(new String[]{TABLE}) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    // Guards against a callback arriving after the subscriber has cancelled but
                    // before the observer is removed.
                    if (!emitter.isCancelled()) {
                        // The query runs on whichever thread the tracker notifies from, not on the
                        // subscriber's thread.
                        emitter.onNext(getViewableCommunityRootCategories());
                    }
                }
            };
            // The observer is registered before the first emission, so a change landing between
            // the two still triggers another list.
            database.getInvalidationTracker().addObserver(observer);
            // Cancelling the subscription removes the observer, so a dropped subscriber leaves no
            // listener holding the emitter.
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            // This first list is read on the subscribing thread.
            emitter.onNext(getViewableCommunityRootCategories());
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public List<CommunityCategoryEntity> getViewableCommunityRootCategories() {
        return list(RoomSQLiteQuery.acquire(ROOTS, 0));
    }

    @Override
    public List<CommunityCategoryEntity> getViewableCommunityCategories(String parentId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT " + COLUMNS + " FROM `DeskCommunityCategory` WHERE `parentCategoryId` = ? ORDER BY `rowId`", 1);
        // A null parentId is bound as NULL, and "= NULL" matches nothing in SQL, so the result is
        // an empty list rather than the roots.
        bind(query, 1, parentId);
        return list(query);
    }

    @Override
    public CommunityCategoryEntity getCategory(String id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM `DeskCommunityCategory` WHERE `id` = ?", 1);
        bind(query, 1, id);
        List<CommunityCategoryEntity> found = list(query);
        // Only the first matching row is used; with no match the result is null.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public String getCategoryName(String id) {
        CommunityCategoryEntity category = getCategory(id);
        // Null both for a missing category and for one stored without a name.
        return category == null ? null : category.getName();
    }

    @Override
    public int countSubCategories(String id) {
        // Counts direct children only. Example: if A has children B and C, and C has child D, A
        // gives 2.
        return count("SELECT COUNT(*) FROM `DeskCommunityCategory` WHERE `parentCategoryId` = ?", id);
    }

    @Override
    public int countTopics(String id) {
        // Reads the stored hasTopics flag rather than counting topic rows, so it is only as
        // current as insertAll and updateHasTopics left it.
        return count("SELECT COUNT(*) FROM `DeskCommunityCategory` WHERE `id` = ? AND `hasTopics` = 1", id);
    }

    @Override
    public void insertAll(List<CommunityCategoryEntity> categories) {
        // When a row conflicts with an existing one, REPLACE rewrites it whole, so the locally
        // kept hasTopics and hasComments take whatever the entity carries.
        final SupportSQLiteStatement stmt = database.compileStatement(
                "INSERT OR REPLACE INTO `DeskCommunityCategory` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // One transaction covers the whole list: if a bind or insert throws, none of the rows are
        // kept.
        database.beginTransaction();
        try {
            // The statement is compiled once and re-bound for each row; every index is bound on
            // each pass, so no value leaks from the previous row.
            for (CommunityCategoryEntity category : categories) {
                stmt.bindString(1, category.getId());
                bind(stmt, 2, category.getParentCategoryId());
                bind(stmt, 3, category.getName());
                bind(stmt, 4, category.getDescription());
                bind(stmt, 5, category.getPhotoUrl());
                stmt.bindLong(6, category.getPostCount());
                stmt.bindLong(7, category.getSubForumCount());
                stmt.bindLong(8, category.getCommentCount());
                stmt.bindLong(9, category.getFollowersCount());
                stmt.bindLong(10, category.isLocked() ? 1 : 0);
                stmt.bindLong(11, category.isFollowing() ? 1 : 0);
                // Null permissions stay NULL, so list reads them back as null, meaning no limit,
                // rather than as an empty list.
                bind(stmt, 12, category.getPermissions() == null ? null : gson.toJson(category.getPermissions()));
                stmt.bindLong(13, category.getHasTopics() ? 1 : 0);
                stmt.bindLong(14, category.getHasComments() ? 1 : 0);
                stmt.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Closing inside finally releases the statement even when an insert throws.
            close(stmt);
        }
    }

    @Override
    public void updateCategory(CommunityCategoryEntity category) {
        // The row keeps its place: only the values change.
        final SupportSQLiteStatement stmt = database.compileStatement("UPDATE `DeskCommunityCategory` SET `name` = ?,"
                + " `description` = ?, `postCount` = ?, `followersCount` = ?, `isLocked` = ?, `isFollowing` = ? WHERE `id` = ?");
        // parentCategoryId, photoUrl, subForumCount, commentCount, permissions and the two local
        // flags are left as stored.
        bind(stmt, 1, category.getName());
        bind(stmt, 2, category.getDescription());
        stmt.bindLong(3, category.getPostCount());
        stmt.bindLong(4, category.getFollowersCount());
        stmt.bindLong(5, category.isLocked() ? 1 : 0);
        stmt.bindLong(6, category.isFollowing() ? 1 : 0);
        // An id with no row updates nothing and raises no error.
        stmt.bindString(7, category.getId());
        execute(stmt);
    }

    @Override
    public void updateHasTopics(String id, boolean hasTopics) {
        final SupportSQLiteStatement stmt = database.compileStatement("UPDATE `DeskCommunityCategory` SET `hasTopics` = ? WHERE `id` = ?");
        stmt.bindLong(1, hasTopics ? 1 : 0);
        // A null id matches no row, so nothing changes.
        bind(stmt, 2, id);
        execute(stmt);
    }

    @Override
    public void updateHasComments(String id, boolean hasComments) {
        final SupportSQLiteStatement stmt = database.compileStatement("UPDATE `DeskCommunityCategory` SET `hasComments` = ? WHERE `id` = ?");
        stmt.bindLong(1, hasComments ? 1 : 0);
        bind(stmt, 2, id);
        execute(stmt);
    }

    @Override
    public void deleteAll() {
        // Removes every category; a Flowable subscriber then receives an empty root list.
        execute(database.compileStatement("DELETE FROM `DeskCommunityCategory`"));
    }

    /**
     * Shared by the updates and deleteAll. It closes the statement it is given, so callers must
     * not reuse that statement.
     */
    private void execute(SupportSQLiteStatement stmt) {
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            close(stmt);
        }
    }

    /**
     * A close failure is ignored; by then the transaction has already ended.
     */
    static void close(SupportSQLiteStatement stmt) {
        try {
            stmt.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Binds the single id argument; an empty result reads as 0.
     */
    private int count(String sql, String id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        bind(query, 1, id);
        final Cursor cursor = database.query(query, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            // release returns the query to Room's pool, so the query object must not be used
            // afterwards.
            query.release();
        }
    }

    private List<CommunityCategoryEntity> list(RoomSQLiteQuery query) {
        final Cursor cursor = database.query(query, null);
        try {
            // The cursor's row count sizes the list up front.
            List<CommunityCategoryEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CommunityCategoryEntity category = new CommunityCategoryEntity();
                // The id is read without a null check, matching insertAll, which always binds it
                // with bindString.
                category.setId(cursor.getString(0));
                category.setParentCategoryId(cursor.isNull(1) ? null : cursor.getString(1));
                category.setName(cursor.isNull(2) ? null : cursor.getString(2));
                category.setDescription(cursor.isNull(3) ? null : cursor.getString(3));
                category.setPhotoUrl(cursor.isNull(4) ? null : cursor.getString(4));
                category.setPostCount(cursor.getInt(5));
                category.setSubForumCount(cursor.getInt(6));
                category.setCommentCount(cursor.getInt(7));
                category.setFollowersCount(cursor.getInt(8));
                category.setLocked(cursor.getInt(9) != 0);
                category.setFollowing(cursor.getInt(10) != 0);
                // The TypeToken carries the generic List<String> type, which Gson needs to build a
                // list of strings.
                category.setPermissions(cursor.isNull(11) ? null
                        : gson.fromJson(cursor.getString(11), new TypeToken<List<String>>() {}.getType()));
                category.setHasTopics(cursor.getInt(12) != 0);
                category.setHasComments(cursor.getInt(13) != 0);
                result.add(category);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    private static void bind(RoomSQLiteQuery query, int index, String value) {
        if (value == null) {
            query.bindNull(index);
        } else {
            query.bindString(index, value);
        }
    }

    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }
}
