/*
 * Handles the portal reply to a topic update. Unless the topic awaits approval or skipCache is
 * set, it updates local storage. With categoryOnly it only flags the category as having topics;
 * otherwise it replaces the stored topic with a JSON-converted copy of the reply. onUpdated always
 * receives the reply itself.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class CommunityUpdateTopicCallback(val skipCache: Boolean ,val categoryOnly : Boolean, val repository: CommunityRepository, private val topicId: String,private val onUpdated:(topic: CommunityTopic) -> Unit, private val onFailure: (ZDPortalException) -> Unit) : ZDPortalCallback.CommunityUpdateTopicCallback {

    override fun onTopicUpdated(topicDetails: CommunityTopic) {

        if(topicDetails.status != "AWAITINGAPPROVAL" && !skipCache) {
            if (categoryOnly) {
                repository.database.deskCommunityCategoryDAO().updateHasTopics(topicDetails.categoryId, true)
            } else {
                val entityJson = repository.gson.toJson(topicDetails)
                val topicEntity = repository.gson.fromJson(entityJson, TopicEntity ::class.java)
                // The row is keyed by the constructor's topicId, not the id in the reply.
                repository.database.communityTopicDao().updateTopic(topicId, topicEntity)
            }
        }
        onUpdated(topicDetails)
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
