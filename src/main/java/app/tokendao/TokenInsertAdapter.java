/*
 * Supplies the insert SQL and its bindings for storing a TokenTable; TokenDao_Impl.insertToken
 * passes each token to this adapter inside a transaction.
 */
package app.tokendao;

import androidx.room.EntityStatementAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * Writes a TokenTable as one IAMOAuthTokens row. Bind positions 1–7 must keep the column order in
 * query(), or values land in the wrong columns.
 */
public final class TokenInsertAdapter extends EntityStatementAdapter {

    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        TokenTable tokenTable = (TokenTable) obj;
        String str = tokenTable.portalId;
        // Each string field becomes SQL NULL when it is null, and the same check guards positions
        // 2, 3, 4 and 7.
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
        // Both numeric fields go through bindLong with no null branch; enhancedVersion is read
        // back with getInt in TokenDao_Impl, so its value must fit in an int.
        sqlStatement.bindLong(5, tokenTable.expiry);
        sqlStatement.bindLong(6, tokenTable.enhancedVersion);
        String str5 = tokenTable.tokenType;
        if (str5 == null) {
            sqlStatement.bindNull(7);
        } else {
            sqlStatement.bindString(7, str5);
        }
    }

    @Override
    public final String query() {
        // OR REPLACE makes a second insert for the same unique key overwrite the stored row. If
        // portalId carries a unique constraint, inserting portalId "p1" twice leaves one row that
        // holds the second token's values.
        return "INSERT OR REPLACE INTO `IAMOAuthTokens` (`portalId`,`token`,`refreshToken`,`scopes`,`expiry`,`enhancedVersion`,`tokenType`) VALUES (?,?,?,?,?,?,?)";
    }

    public TokenInsertAdapter(AppDatabase database) {
        super(database);
    }
}
