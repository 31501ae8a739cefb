/*
 * Supplies the SQL text and the per-field bindings for writing a PortalUser;
 * PortalUserDao_Impl.insertUser passes each user to this adapter's insert inside a transaction.
 */
package app.tokendao;

import androidx.room.EntityStatementAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;

/**
 * Binds one PortalUser into the APPUSER insert from query(). Bind positions 1, 2 and 3 must follow
 * that column list: portalId, clientId, clientSecret.
 */
public final class PortalUserInsertAdapter extends EntityStatementAdapter {
    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        PortalUser portalUser = (PortalUser) obj;
        String str = portalUser.portalId;
        // A null field is bound as SQL NULL rather than as a string, and the same check guards
        // positions 2 and 3.
        if (str == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, str);
        }
        String str2 = portalUser.clientId;
        if (str2 == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindString(2, str2);
        }
        String str3 = portalUser.clientSecret;
        if (str3 == null) {
            sqlStatement.bindNull(3);
        } else {
            sqlStatement.bindString(3, str3);
        }
    }

    @Override
    public final String query() {
        // OR REPLACE makes a row that clashes on a unique key, such as an existing portalId if
        // that column is one, be deleted and replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `APPUSER` (`portalId`,`clientId`,`clientSecret`) VALUES (?,?,?)";
    }

    public PortalUserInsertAdapter(AppDatabase database) {
        super(database);
    }
}
