package app.tokendao;

import androidx.room.RoomDatabase;

import com.zoho.accounts.clientframework.database.AppDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PortalUserDao_Impl implements PortalUserDao {
    public final RoomDatabase database;
    public final PortalUserInsertAdapter portalUserInsertAdapter;
    public final PortalUserDeleteQuery portalUserDeleteQuery;

    /**
     * Both statements are built on the same database passed in here. The insert replaces rows that
     * clash, and the delete removes rows by portalId.
     */
    public PortalUserDao_Impl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.portalUserInsertAdapter = new PortalUserInsertAdapter(appDatabase);
        new AtomicBoolean(false);
        this.portalUserDeleteQuery = new PortalUserDeleteQuery(appDatabase);
    }
}
