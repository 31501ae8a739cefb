/*
 * Room database that exposes the profile DAO, plus a shared static instance field.
 */
package com.zoho.desk.asap.api.localdata;

import androidx.room.RoomDatabase;

public abstract class ASAPCoreDatabase extends RoomDatabase {

    public static ASAPCoreDatabase instance;


    public abstract ProfileDetailsDao getProfileDao();
}
