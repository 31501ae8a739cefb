/*
 * Shared Room statement that deletes the APPUSER rows of one portalId, which the caller binds to
 * its single placeholder.
 */
package app.tokendao;

import androidx.room.SharedSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;

public final class PortalUserDeleteQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM APPUSER WHERE portalId = ?";
    }

    public PortalUserDeleteQuery(AppDatabase database) {
        super(database);
    }
}
