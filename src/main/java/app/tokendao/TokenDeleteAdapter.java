/*
 * Deletes the IAMOAuthTokens row keyed by a TokenTable's portalId, binding only that field, so the
 * other token fields play no part in which row goes.
 */
package app.tokendao;

import androidx.room.EntityStatementAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.TokenTable;

public final class TokenDeleteAdapter extends EntityStatementAdapter {
    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        String str = ((TokenTable) obj).portalId;
        // A null portalId binds SQL NULL, and because = never matches NULL in SQL, such a delete
        // removes no rows.
        if (str == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, str);
        }
    }

    @Override
    public final String query() {
        return "DELETE FROM `IAMOAuthTokens` WHERE `portalId` = ?";
    }

    public TokenDeleteAdapter(AppDatabase database) {
        super(database);
    }
}
