/*
 * Holds one Room database for portal tokens and portal users and runs deletes and lookups on it.
 * getInstance builds the database on first use and stores it in the static database field, which
 * every other method reads, so getInstance must be called before any of them.
 */
package auth.oauth;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tokendao.PortalUserDao_Impl;
import app.tokendao.TokenDao_Impl;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

public final class TokenDatabase {

    public static TokenDatabase instance;

    public static final Object lock = new Object();

    public static AppDatabase database;

    public static void deleteToken(String portalId) {
        PortalUserDao_Impl portalUserDao = (PortalUserDao_Impl) database.getPortalUserDao();
        RoomDatabase db = portalUserDao.database;
        // Each write first checks that it is not inside a suspending transaction, then runs in its
        // own transaction so the statement either commits fully or not at all.
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement deleteStatement = portalUserDao.portalUserDeleteQuery;
        SupportSQLiteStatement statement = deleteStatement.acquire();
        if (portalId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, portalId);
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The shared statement is released in finally so the DAO can reuse it even if the
            // delete throws.
            deleteStatement.release(statement);
        }
    }

    /**
     * Deletes the portal's token row (matched by its portalId). The delete runs inside its own
     * transaction, so a failure leaves no partial write.
     */
    public static void saveToken(TokenTable tokenTable) {
        TokenDao_Impl tokenDao = (TokenDao_Impl) database.getTokenDao();
        RoomDatabase db = tokenDao.database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            tokenDao.tokenDeleteAdapter.handle(tokenTable);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized TokenDatabase getInstance(Context context) {
        // The method is synchronized and also double-checks under lock, so only one database is
        // ever built; the application context is used so the caller's Context is not kept.
        if(instance==null) {
            synchronized(lock) {
                if(instance==null) {
                    RoomDatabase.Builder dbBuilder = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "iam-client-portal-oauthlib.db");

                    // Queries may run on the main thread, and a schema version change drops and
                    // recreates the tables instead of migrating them, losing stored tokens.
                    dbBuilder.allowMainThreadQueries();
                    dbBuilder.fallbackToDestructiveMigration();
                    database = (AppDatabase) dbBuilder.build();
                    instance=new TokenDatabase();
                }
            }
        }
        return instance;
    }

    public static TokenTable findToken(String portalId) {
        TokenDao_Impl tokenDao = (TokenDao_Impl) database.getTokenDao();

        TokenTable token = tokenDao.findByPortalId(portalId);
        return token;
    }
}
