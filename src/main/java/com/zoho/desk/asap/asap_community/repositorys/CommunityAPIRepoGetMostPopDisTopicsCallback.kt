/*
 * Turns a most-popular or most-discussed topics response into TopicEntity objects and passes them
 * to onSuccess, or routes the failure to onError. It never writes to the local database.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class CommunityAPIRepoGetMostPopDisTopicsCallback(private val onSuccess: (List<TopicEntity>, Boolean, Boolean) -> Unit, private val repo: CommunityRepository, private val onError: (ZDPortalException) -> Unit): ZDPortalCallback.CommunityTopicsCallback {
    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        if (topicsList.data != null && topicsList.data.isNotEmpty()) {
            // Serializes the API data to JSON and parses it back, so fields move over by matching
            // serialized names.
            val topics = repo.gsonObj.fromJson<ArrayList<TopicEntity>>(
                repo.gsonObj.toJson(topicsList.data), object : TypeToken<ArrayList<TopicEntity>>() {}.type
            )

                // A full batch of five topics means more may be available
                onSuccess(topics, topicsList.data.size == 5, false)

        } else {
                // A null or empty list becomes error 104 "No data", so callers see no rows only
                // through onError, never as an empty success.
                val e = ZDPortalException(104,"No data")
                onError(e)
        }
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
