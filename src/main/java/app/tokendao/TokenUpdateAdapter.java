package app.tokendao;

import androidx.room.EntityStatementAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * Rewrites all seven columns of the row whose portalId equals the object's own portalId. The key
 * is therefore set back to its current value.
 */
public final class TokenUpdateAdapter extends EntityStatementAdapter {

    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        TokenTable tokenTable = (TokenTable) obj;
        String str = tokenTable.a;
        if (str == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, str);
        }
        String str2 = tokenTable.b;
        if (str2 == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindString(2, str2);
        }
        String str3 = tokenTable.c;
        if (str3 == null) {
            sqlStatement.bindNull(3);
        } else {
            sqlStatement.bindString(3, str3);
        }
        String str4 = tokenTable.d;
        if (str4 == null) {
            sqlStatement.bindNull(4);
        } else {
            sqlStatement.bindString(4, str4);
        }
        sqlStatement.bindLong(5, tokenTable.e);
        sqlStatement.bindLong(6, tokenTable.f);
        String str5 = tokenTable.g;
        if (str5 == null) {
            sqlStatement.bindNull(7);
        } else {
            sqlStatement.bindString(7, str5);
        }
        // portalId again for the WHERE clause
        String str6 = tokenTable.a;
        // The last placeholder belongs to the WHERE clause. A null portalId there matches nothing,
        // so the update changes no row.
        if (str6 == null) {
            sqlStatement.bindNull(8);
        } else {
            sqlStatement.bindString(8, str6);
        }
    }

    @Override
    public final String query() {
        // OR ABORT makes a constraint clash fail this statement with an error. The two inserts
        // replace the clashing row instead.
        return "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ?,`tokenType` = ? WHERE `portalId` = ?";
    }

    public TokenUpdateAdapter(AppDatabase database) {
        super(database);
    }
}
