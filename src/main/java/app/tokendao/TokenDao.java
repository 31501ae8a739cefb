package app.tokendao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * The token rows of the sign-in store; TokenDao_Impl is its hand-written Room implementation.
 */
@Dao
public interface TokenDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertToken(TokenTable tokenTable);

    @Query("SELECT * FROM IAMOAuthTokens WHERE portalId = :portalId")
    TokenTable findByPortalId(String portalId);
}
