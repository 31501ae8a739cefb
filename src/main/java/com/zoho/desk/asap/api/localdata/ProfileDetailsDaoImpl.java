package com.zoho.desk.asap.api.localdata;

import androidx.room.RoomDatabase;

/**
 * The hand-written Room implementation of ProfileDetailsDao.
 */
public final class ProfileDetailsDaoImpl implements ProfileDetailsDao {
    public final RoomDatabase database;

    public ProfileDetailsDaoImpl(RoomDatabase database) {
        this.database = database;
    }
}
