/*
 * Shared Room statement that rewrites only token, scopes and expiry for one portalId; callers bind
 * those three values and then the portalId, in placeholder order.
 */
package app.tokendao;

import androidx.room.SharedSQLiteStatement;

import com.zoho.accounts.clientframework.database.AppDatabase;

public final class TokenUpdateQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?";
    }

    public TokenUpdateQuery(AppDatabase database) {
        super(database);
    }
}
