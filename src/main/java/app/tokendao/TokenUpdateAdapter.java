/*
 * Rewrites every column of the IAMOAuthTokens row whose portalId matches the given TokenTable. The
 * seven SET values are bound in column order, followed by the key for the WHERE clause.
 */
package app.tokendao;

import androidx.room.EntityStatementAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

public final class TokenUpdateAdapter extends EntityStatementAdapter {

    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        TokenTable tokenTable = (TokenTable) obj;
        String str = tokenTable.portalId;
        if (str == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, str);
        }
        String str2 = tokenTable.token;
        if (str2 == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindString(2, str2);
        }
        String str3 = tokenTable.refreshToken;
        if (str3 == null) {
            sqlStatement.bindNull(3);
        } else {
            sqlStatement.bindString(3, str3);
        }
        String str4 = tokenTable.scopes;
        if (str4 == null) {
            sqlStatement.bindNull(4);
        } else {
            sqlStatement.bindString(4, str4);
        }
        // As in TokenInsertAdapter, both numeric fields are bound with bindLong and have no null
        // branch.
        sqlStatement.bindLong(5, tokenTable.expiry);
        sqlStatement.bindLong(6, tokenTable.enhancedVersion);
        String str5 = tokenTable.tokenType;
        if (str5 == null) {
            sqlStatement.bindNull(7);
        } else {
            sqlStatement.bindString(7, str5);
        }
        // portalId again for the WHERE clause
        String str6 = tokenTable.portalId;
        // The key comes from the same object as position 1, so the row keeps its portalId. A
        // TokenTable with portalId "p1" binds "p1" at positions 1 and 8, which in effect changes
        // only the other six columns of row p1.
        if (str6 == null) {
            sqlStatement.bindNull(8);
        } else {
            sqlStatement.bindString(8, str6);
        }
    }

    @Override
    public final String query() {
        // OR ABORT makes a constraint violation stop this statement, undo its own changes and
        // report an error. A portalId with no matching row updates nothing.
        return "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ?,`tokenType` = ? WHERE `portalId` = ?";
    }

    public TokenUpdateAdapter(AppDatabase database) {
        super(database);
    }
}
