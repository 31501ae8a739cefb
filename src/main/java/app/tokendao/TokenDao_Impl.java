/*
 * Reads and writes token rows in the IAMOAuthTokens table through a Room database. The constructor
 * wires the insert, delete and partial-update statements to one database. findByPortalId maps the
 * first matching row into a TokenTable through a pooled query. insertToken stores a whole
 * TokenTable inside a transaction, so a row that clashes on a unique key is replaced.
 */
package app.tokendao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TokenDao_Impl implements TokenDao {
    public final RoomDatabase database;
    public final TokenInsertAdapter tokenInsertAdapter;
    public final TokenDeleteAdapter tokenDeleteAdapter;
    public final TokenUpdateQuery tokenUpdateQuery;

    public TokenDao_Impl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.tokenInsertAdapter = new TokenInsertAdapter(appDatabase);
        this.tokenDeleteAdapter = new TokenDeleteAdapter(appDatabase);
        new TokenUpdateAdapter(appDatabase);
        this.tokenUpdateQuery = new TokenUpdateQuery(appDatabase);
        new AtomicBoolean(false);
    }

    @Override
    public final TokenTable findByPortalId(String str) {
        TokenTable tokenTable;
        // The query is taken from Room's pool with space for one argument and must be released
        // after use, which the finally block does once the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM IAMOAuthTokens WHERE portalId = ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(roomDatabase, acquire, false);
        try {
            // All seven column indexes are looked up first, so a table lacking any of them throws
            // even when no row matches.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "portalId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "token");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "refreshToken");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "scopes");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "expiry");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "enhancedVersion");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "tokenType");
            // Only the first matching row is mapped, and an empty result leaves tokenTable null,
            // which is returned after cleanup.
            if (query.moveToFirst()) {
                TokenTable tokenTable2 = new TokenTable();
                tokenTable2.portalId = query.getString(columnIndexOrThrow);
                tokenTable2.token = query.getString(columnIndexOrThrow2);
                tokenTable2.refreshToken = query.getString(columnIndexOrThrow3);
                tokenTable2.scopes = query.getString(columnIndexOrThrow4);
                // expiry is read as a long and enhancedVersion as an int, the way
                // TokenInsertAdapter binds them with bindLong.
                tokenTable2.expiry = query.getLong(columnIndexOrThrow5);
                tokenTable2.enhancedVersion = query.getInt(columnIndexOrThrow6);
                tokenTable2.tokenType = query.getString(columnIndexOrThrow7);
                tokenTable = tokenTable2;
            } else {
                tokenTable = null;
            }
        } finally {
            query.close();
            acquire.release();
        }
        return tokenTable;
    }

    @Override
    public final void insertToken(TokenTable tokenTable) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction; if insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls it back.
        database.beginTransaction();
        try {
            tokenInsertAdapter.insert(tokenTable);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
