/*
 * Converts search results for one query into TopicEntity objects and hands them to onSuccess along
 * with that query. Nothing is stored locally.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class CommunityAPIRepoSearchTopicsCallback(private val onSuccess: (List<TopicEntity>, Boolean, Boolean, String) -> Unit, private val repo: CommunityRepository, private val query: String, private val onError: (ZDPortalException) -> Unit): ZDPortalCallback.CommunityTopicsCallback {
    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        // Unlike the other topic callbacks, this runs without first checking that data is present
        // or non-empty.
        val topics =
            repo.gsonObj.fromJson<List<TopicEntity>>(
                repo.gsonObj.toJson(topicsList.data), object : TypeToken<List<TopicEntity>>() {}.type
            )

        // 25 results give true and fewer give false, and the query goes back with the results.
        onSuccess(topics, topicsList.data.size == 25, false,query)
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
