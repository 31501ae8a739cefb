/*
 * Keeps one Room database, stored in the file guided_conversation.db, for the whole process and
 * exposes its session DAO. getInstance delegates to Provider, which builds the database lazily on
 * the first call and caches it in the companion's volatile instance field.
 */
package com.zoho.gc.livechat.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

abstract class ZDGCDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDaoImpl

    companion object {
        /**
         * Volatile makes a write done inside the lock visible to threads that read the field
         * without locking.
         */
        @Volatile
        @JvmField
        var instance: ZDGCDatabase? = null

        @JvmField
        val provider = Provider()

        @JvmStatic
        fun getInstance(context: Context): ZDGCDatabase = provider(context)
    }

    class Provider {
        @JvmName("getDatabase")
        operator fun invoke(context: Context): ZDGCDatabase {
            // if the instance is not null, then return it,
            // if it is, then create the database
            return instance ?: synchronized(this) {
                // Checked again under the lock, because another thread may have built the database
                // while this one waited. Without this check two databases could be built.
                ZDGCDatabase.instance?.let { return it }
                val instance = Room
                    .databaseBuilder(
                        context.applicationContext,
                        ZDGCDatabase::class.java,
                        "guided_conversation.db"
                    )
                    .build()
                ZDGCDatabase.instance = instance
                // return instance
                instance
            }
        }
    }
}
