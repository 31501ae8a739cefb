/*
 * Stores and looks up client rows in the APPUSER table through a Room database. The constructor
 * builds the insert adapter and the delete statement on the same database. insertUser writes one
 * row inside its own transaction, and searchUser reads one row by portalId with a pooled query.
 */
package app.tokendao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PortalUserDao_Impl implements PortalUserDao {
    public final RoomDatabase database;
    public final PortalUserInsertAdapter portalUserInsertAdapter;
    public final PortalUserDeleteQuery portalUserDeleteQuery;

    public PortalUserDao_Impl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.portalUserInsertAdapter = new PortalUserInsertAdapter(appDatabase);
        new AtomicBoolean(false);
        this.portalUserDeleteQuery = new PortalUserDeleteQuery(appDatabase);
    }

    @Override
    public final void insertUser(PortalUser portalUser) {
        // The transaction makes the INSERT OR REPLACE commit as one unit. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the write back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            portalUserInsertAdapter.insert(portalUser);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final PortalUser searchUser(String portalId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM APPUSER WHERE portalId = ?", 1);
        if (portalId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, portalId);
        }
        database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(database, acquire, false);
        try {
            // Column indexes are resolved before the cursor moves, so a table missing any of the
            // three columns throws even when no row matches.
            int portalIdIndex = CursorUtil.getColumnIndexOrThrow(query, "portalId");
            int clientIdIndex = CursorUtil.getColumnIndexOrThrow(query, "clientId");
            int clientSecretIndex = CursorUtil.getColumnIndexOrThrow(query, "clientSecret");
            // No match returns null, and when several rows match only the first is read.
            if (!query.moveToFirst()) {
                return null;
            }
            PortalUser portalUser = new PortalUser();
            portalUser.portalId = query.getString(portalIdIndex);
            portalUser.clientId = query.getString(clientIdIndex);
            portalUser.clientSecret = query.getString(clientSecretIndex);
            return portalUser;
        } finally {
            query.close();
            // The pooled query goes back to Room only after its cursor is closed, and this happens
            // on every path.
            acquire.release();
        }
    }
}
