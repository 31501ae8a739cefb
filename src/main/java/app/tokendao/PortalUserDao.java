package app.tokendao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zoho.accounts.clientframework.database.PortalUser;

/**
 * The portal user rows of the sign-in store; PortalUserDao_Impl is its hand-written Room
 * implementation.
 */
@Dao
public interface PortalUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(PortalUser portalUser);

    @Query("SELECT * FROM APPUSER WHERE portalId = :portalId")
    PortalUser searchUser(String portalId);
}
