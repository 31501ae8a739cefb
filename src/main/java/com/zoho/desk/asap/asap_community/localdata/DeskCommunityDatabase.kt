package com.zoho.desk.asap.asap_community.localdata

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.CommunityCategory
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

/**
 * The community's local store: the category tree and the topics of the lists last shown.
 */
abstract class DeskCommunityDatabase : RoomDatabase() {

    abstract fun deskCommunityCategoryDAO(): CommunityCategoryDAO

    abstract fun communityTopicDao(): CommunityTopicDAO

    /**
     * Empties the stored categories and adds to entities the given ones and their sub-categories,
     * each parent before its children, ready to be inserted.
     */
    fun updateCategories(categories: List<CommunityCategory>, entities: ArrayList<CommunityCategoryEntity>) {
        deskCommunityCategoryDAO().deleteAll()
        val gson = Gson()
        fun add(category: CommunityCategory, parentId: String?) {
            val entity = gson.fromJson(gson.toJson(category), CommunityCategoryEntity::class.java)
            if (entity.parentCategoryId == null) entity.parentCategoryId = parentId
            entity.hasTopics = category.postCount > 0
            entities.add(entity)
            category.child?.forEach { add(it, category.id) }
        }
        categories.forEach { add(it, null) }
    }

    companion object {
        @Volatile
        var instance: DeskCommunityDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): DeskCommunityDatabase =
            instance ?: synchronized(DeskCommunityDatabase::class.java) {
                instance ?: Room.databaseBuilder(context.applicationContext, DeskCommunityDatabase::class.java, "desk_community.db")
                    .allowMainThreadQueries().build().also { instance = it }
            }
    }
}
