package com.zoho.desk.asap.kb.localdata

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.KBCategory
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper

/**
 * The knowledge base kept on the device, for the lists and articles to open again offline:
 * categories, articles and their attachments. The repositories call it from the portal's callbacks
 * on the main thread.
 */
abstract class DeskKBDatabase : RoomDatabase() {

    abstract fun deskKBDAO(): KBCategoryDAO

    abstract fun kbArticleDAO(): KBArticleDAO

    abstract fun attachmentsDao(): KBAttachmentDAO

    val gson = Gson()

    private lateinit var appContext: Context

    /**
     * Adds the categories of data and their child trees to categories, all stored under the root
     * rootId in the current KB locale. A category without a parent id gets the one it is listed
     * under: rootId at level 0, else its parent in the tree.
     */
    fun flattenCategories(rootId: String?, data: List<KBCategory>, categories: ArrayList<KBCategoryEntitiy>, level: Int) {
        flatten(rootId, if (level == 0) rootId else null, data, categories, KBPreferenceHelper.getInstance().resolveLanguage(appContext))
    }

    private fun flatten(rootId: String?, parentId: String?, data: List<KBCategory>, categories: ArrayList<KBCategoryEntitiy>, locale: String) {
        for (category in data) {
            val entity = gson.fromJson(gson.toJson(category), KBCategoryEntitiy::class.java)
            entity.rootCategId = rootId
            entity.locale = locale
            if (entity.parentCategoryId == null) {
                entity.parentCategoryId = parentId
            }
            categories.add(entity)
            category.child?.let { flatten(rootId, entity.id, it, categories, locale) }
        }
    }

    companion object {
        @Volatile
        private var instance: DeskKBDatabase? = null

        /** The application's database (a new application, as in tests, gets its own). */
        @JvmStatic
        fun getInstance(context: Context): DeskKBDatabase =
            instance?.takeIf { it.appContext == context.applicationContext } ?: synchronized(DeskKBDatabase::class.java) {
                instance?.takeIf { it.appContext == context.applicationContext } ?: Room.databaseBuilder(context.applicationContext, DeskKBDatabase::class.java, "zd_asap_kb.db")
                    .allowMainThreadQueries()
                    .build()
                    .also {
                        it.appContext = context.applicationContext
                        instance = it
                    }
            }
    }
}
