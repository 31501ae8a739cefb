/*
 * Declares the Room database file zd_chat.db with its four entity tables and hands out one shared
 * instance. getInstance builds the database lazily, with double-checked locking on a volatile
 * field. It registers three migrations that carry an older file step by step to version 4. These
 * migrations rebuild tables rather than move rows, so stored messages and layouts from older
 * versions are not carried forward.
 */
package com.zoho.desk.conversation.chat.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.ChatLayout

/**
 * The version must rise with every schema change, and a matching Migration must be added in
 * getInstance; otherwise Room fails when it opens an older file. exportSchema writes the schema
 * out as JSON at build time.
 */
@Database(
    entities = [
        Chat::class, Actor::class, Layout::class, ChatLayout::class
    ],
    version = 4,
    autoMigrations = [
    ],
    exportSchema = true
)
abstract class ZDChatDb : RoomDatabase() {

    public abstract fun chatDao(): ZDChatDao

    public abstract fun newChatDao(): NewChatDao

    companion object {
        /**
         * Volatile makes a built instance visible to other threads before they reach the lock.
         */
        @Volatile
        private var instance : ZDChatDb? = null

        // Double-checked locking so that only one database instance gets built
        public fun getInstance(context: Context):ZDChatDb?{
            if(instance == null) {
                synchronized(ZDChatDb::class.java) {
                    // The second null check stops a thread that waited on the lock from building a
                    // second database. The application context keeps the database from holding on
                    // to an Activity. A version-1 file runs MIGRATION_1_2, then 2_3, then 3_4, in
                    // that order.
                    if(instance == null) instance = Room.databaseBuilder(context.applicationContext, ZDChatDb::class.java, "zd_chat.db")
                                        .addMigrations(MIGRATION_1_2)
                                        .addMigrations(MIGRATION_2_3)
                                        .addMigrations(MIGRATION_3_4).build()
                }
            }
            return instance
        }

        /**
         * Drops and recreates chats, layout and ZDLabelEntity, so every row in them is lost. DROP
         * TABLE without IF EXISTS makes this migration fail if any of the three tables is missing.
         */
        val MIGRATION_1_2 = object : Migration(1,2){
            override fun migrate(database: SupportSQLiteDatabase) {
                with(database){
                    execSQL("DROP TABLE chats")
                    execSQL("DROP TABLE layout")
                    execSQL("DROP TABLE ZDLabelEntity")
                    execSQL("CREATE TABLE IF NOT EXISTS `chats` (`index` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` TEXT NOT NULL, `messageId` TEXT, `createdTime` TEXT, `message` TEXT, `type` TEXT, `direction` TEXT, `status` TEXT, `typeObject` TEXT, `zdSentTo` TEXT, `value` TEXT, `errorMessage` TEXT, `isSkipped` INTEGER NOT NULL, `isClickable` INTEGER NOT NULL, `isRated` INTEGER NOT NULL, `showSubmitTicket` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `skippable` INTEGER NOT NULL, `showConfirmation` INTEGER NOT NULL, `submitted` INTEGER NOT NULL, `showLoading` INTEGER NOT NULL, `appId` TEXT, `actorInfo_name` TEXT, `actorInfo_id` TEXT, `actorInfo_type` TEXT, `actorInfo_service` TEXT, `actorInfo_photoUrl` TEXT, `attachment_name` TEXT, `attachment_size` TEXT, `attachment_type` TEXT, `attachment_createdTime` TEXT, `attachment_id` TEXT, `attachment_url` TEXT)")
                    execSQL("CREATE TABLE IF NOT EXISTS `layout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `type` TEXT, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`id`, `messageId`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `ZDLabelEntity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
                }
            }
        }

        /**
         * Adds meta as a nullable column, so existing rows get NULL.
         */
        val MIGRATION_2_3 = object : Migration(2, 3){
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `chats` ADD COLUMN meta TEXT")
            }
        }

        /**
         * Replaces the old chats and layout tables with newchats, actor, newlayout and chatLayout,
         * and leaves ZDLabelEntity untouched. chatLayout cascades updates and deletes from
         * newchats.messageId, and updateChatMessageId and deleteChat rely on that.
         */
        val MIGRATION_3_4 = object : Migration(3, 4){
            override fun migrate(database: SupportSQLiteDatabase) {
                with(database){
                    execSQL("DROP TABLE chats")
                    execSQL("DROP TABLE layout")
                    execSQL("CREATE TABLE IF NOT EXISTS `newchats` (`index` INTEGER, `sessionId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `createdTime` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `direction` TEXT NOT NULL, `status` TEXT NOT NULL, `typeObject` TEXT NOT NULL, `actorId` TEXT NOT NULL, `appId` TEXT NOT NULL, `meta` TEXT NOT NULL, PRIMARY KEY(`messageId`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `actor` (`name` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `service` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `newlayout` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `chatLayout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `id`), FOREIGN KEY(`messageId`) REFERENCES `newchats`(`messageId`) ON UPDATE CASCADE ON DELETE CASCADE )")
                }
            }

        }
    }
}
