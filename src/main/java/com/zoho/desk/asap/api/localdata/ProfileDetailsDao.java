package com.zoho.desk.asap.api.localdata;

import androidx.room.Dao;

/**
 * The profile store's DAO over ProfileDetails (rows of ASAPProfileEntity).
 */
@Dao
public interface ProfileDetailsDao {
}
