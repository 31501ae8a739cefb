/*
 * Backs the provider with one SQLiteOpenHelper in a static field, set in onCreate or created
 * lazily by database(Context) for callers outside the provider. Every query, insert, update and
 * delete takes its table name from the URI's last path segment and passes the selection through
 * unchanged. Insert, update and delete notify observers of that URI, and query registers its
 * cursor for those notifications.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat SDK's store: one SQLite table per path segment of {@link ZohoLDContract}'s URIs. Reads
 * and writes pass the caller's selection on as given; observers of a URI hear of each change.
 */
public final class ChatProvider extends ContentProvider {

    static final class Db extends SQLiteOpenHelper {
        Db(Context context) {
            // Version 1, and onUpgrade does nothing. Raising the version therefore leaves existing
            // tables unchanged, and new columns reach only fresh installs.
            super(context, "siq_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet. The columns must match the
            // names writers use, such as CHATID, CONVID, TYPE and STATUS in message updates.
            db.execSQL("CREATE TABLE " + ZohoLDContract.Messages.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHATID TEXT,"
                    + " RCHATID TEXT, CONVID TEXT, SENDER TEXT, DNAME TEXT, MSGID TEXT, STIME INTEGER, CTIME INTEGER,"
                    + " TYPE INTEGER, STATUS INTEGER, TEXT TEXT, IS_BOT INTEGER, RESPONDED_VALUE TEXT, META TEXT, MSGMETA TEXT)");
            db.execSQL("CREATE TABLE " + ZohoLDContract.Conversations.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONVID TEXT,"
                    + " CHATID TEXT, RCHATID TEXT, VISITORID TEXT, VISITID TEXT, DEPTID TEXT, DEPTNAME TEXT, STATUS INTEGER,"
                    + " UNREAD_COUNT INTEGER, LMTIME INTEGER, WAITING_TIMER_START_TIME INTEGER, ATTENDER TEXT,"
                    + " ATTENDER_ID TEXT, ATTENDER_EMAIL TEXT, ATTENDER_IMAGE TEXT, LAST_MSG TEXT, QUESTION TEXT,"
                    + " QUEUE_POSITION INTEGER, IS_BOT INTEGER, VISITOR_INFO TEXT)");
            // Articles and categories use their server ids as TEXT primary keys. Inserting an id
            // that already exists fails, and insert then returns -1 instead of adding a second
            // row.
            db.execSQL("CREATE TABLE " + ZohoLDContract.Articles.TABLE + " (ARTICLE_ID TEXT PRIMARY KEY, CATEGORY_ID TEXT,"
                    + " CATEGORY_NAME TEXT, VISITORS_VIEWED INTEGER, LIKES INTEGER, DISLIKES INTEGER, DEPT_ID TEXT,"
                    + " CTIME INTEGER, MTIME INTEGER, ARTICLE_MESSAGE TEXT, RATED_TYPE INTEGER, ARTICLE_INFO TEXT, LATEST_AUTHOR TEXT)");
            db.execSQL("CREATE TABLE " + ZohoLDContract.ArticleCategories.TABLE + " (CATEGORY_ID TEXT PRIMARY KEY, CATEGORY_NAME TEXT, COUNT INTEGER)");
            db.execSQL("CREATE TABLE " + ZohoLDContract.Notifications.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHATID TEXT, TEXT TEXT, TIME INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static Db db;

    /** The open database, for raw queries. */
    static synchronized SQLiteDatabase database(Context context) {
        // Uses the application context, so the static helper never keeps a caller's activity
        // alive. getWritableDatabase opens the file, running Db.onCreate first if it is new.
        if (db == null) db = new Db(context.getApplicationContext());
        return db.getWritableDatabase();
    }

    SQLiteDatabase database() {
        return database(getContext());
    }

    @Override
    public boolean onCreate() {
        // Replaces any helper that database(Context) made earlier.
        db = new Db(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets a CursorLoader or observer re-query when notifyChange fires for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insert(uri.getLastPathSegment(), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Appends the new row id; a failed insert yields a URI ending in "-1".
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = database().delete(uri.getLastPathSegment(), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(uri.getLastPathSegment(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
