/*
 * Room database type that exposes the PortalUserDao and TokenDao its callers obtain.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.RoomDatabase;

import app.tokendao.PortalUserDao;
import app.tokendao.TokenDao;

public abstract class AppDatabase extends RoomDatabase {


    public abstract PortalUserDao getPortalUserDao();

    public abstract TokenDao getTokenDao();

}
