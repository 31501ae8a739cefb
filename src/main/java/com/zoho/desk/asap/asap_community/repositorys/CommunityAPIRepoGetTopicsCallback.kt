/*
 * Handles one page of a category's topic list, converting the API data to TopicEntity objects.
 * When refresh is true it also keeps the local topic table in step: page 1 first deletes the rows
 * matching categoryId, sortBy and filter, then each page's topics are inserted. Empty results and
 * most failures on a refreshed page 1 also clear those rows before onError is called.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

/**
 * refresh is nullable, and only an explicit true changes the database; null or false skip every
 * delete and insert.
 */
class CommunityAPIRepoGetTopicsCallback(private val repo: CommunityRepository, private val refresh: Boolean?, private val page: Int, private val categoryId: String?, private val sortBy: String?, private val filter: String?, private val onSuccess: (List<TopicEntity>, Boolean, Boolean) -> Unit, private val pageSize: Int, private val onError: (ZDPortalException) -> Unit): ZDPortalCallback.CommunityTopicsCallback {

    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        if (topicsList.data != null && topicsList.data.isNotEmpty()) {
            val topicEntities = repo.gsonObj.fromJson<ArrayList<TopicEntity>>(
                repo.gsonObj.toJson(topicsList.data), object : TypeToken<ArrayList<TopicEntity>>() {}.type)


                // Without refresh the topics go only to onSuccess and nothing is stored.
                if (refresh == true) {
                    // The first page replaces the locally stored topics
                    if (page == 1){
                        repo.database.communityTopicDao().deleteTopics(categoryId,sortBy,filter)
                    }
                    // Later pages are added to rows already stored, because the delete runs only
                    // for page 1.
                    repo.database.communityTopicDao().insertTopics(
                        topicEntities
                    )
                }
                // With pageSize 20, a page of 20 topics gives true and a page of 12 gives false.
                onSuccess(topicEntities, topicsList.data.size == pageSize, false)

        } else {
                // An empty refreshed first page clears the stored topics for this filter, so old
                // rows do not remain after the list comes back empty.
                if (page == 1) {
                    if (refresh == true) {
                        repo.database.communityTopicDao().deleteTopics(categoryId,sortBy,filter)
                    }
                }
                val e = ZDPortalException(104,"No data")
                onError(e)

        }
    }

    override fun onException(exception: ZDPortalException) {
                // Keep the stored topics when the failure is error code 101
                if (page == 1 && exception.errorCode != 101) {
                    if (refresh == true) {
                        repo.database.communityTopicDao().deleteTopics(categoryId,sortBy,filter)
                    }
                }

                onError(exception)

    }
}
