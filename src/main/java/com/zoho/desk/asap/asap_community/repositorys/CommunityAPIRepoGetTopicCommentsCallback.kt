/*
 * Converts one page of a topic's comments into CommunityTopicCommentEntity objects and reports
 * whether another page may follow. Failures pass straight to onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

class CommunityAPIRepoGetTopicCommentsCallback(private val repo: CommunityRepository, private val onError: (ZDPortalException) -> Unit, private val onSuccess: (List<CommunityTopicCommentEntity>, Boolean) -> Unit): ZDPortalCallback.CommunityTopicCommentsCallback {


        override fun onCommunityTopicCommentsDownloaded(topicCommentsList: List<CommunityTopicComment?>) {

                // Round-trips through JSON so the API comment fields, replies included, land on
                // the entity by serialized name.
                val topicCommentEntities: List<CommunityTopicCommentEntity> = repo.gson.fromJson(repo.gson.toJson(topicCommentsList), object : TypeToken<List<CommunityTopicCommentEntity>>() {}.type)
                // A full page of 25 comments means more may be available
                onSuccess(topicCommentEntities, topicCommentsList.size == 25)

        }

        override fun onException(exception: ZDPortalException) {

                onError(exception)

        }
}
