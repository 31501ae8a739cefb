package com.zoho.desk.asap.asap_community.repositorys

import app.chat.Message2
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import json.JsonUtils
import java.util.Hashtable

// Kind 0 is the add-comment callback; kind 1 holds a chat form built from a Hashtable.
class CommunityAddCommentCallback private constructor(
    val kind: Int,
    val topicIdOrQuestion: Any?,
    val commentIdOrFormType: Any?,
    val repositoryOrName: Any?,
    val onSuccessOrTitle: Any?,
    var onFailureOrMessages: Any?,
) : ZDPortalCallback.CommunityAddCommentCallback {

    /**
     * Kind 0: the Any fields hold topicId, commentId, repository, onSuccess and onFailure, in that
     * order.
     */
    constructor(repository: CommunityRepository, topicId: String?, commentId: String?, onSuccess: (CommunityTopicCommentEntity) -> Unit, onFailure: (ZDPortalException) -> Unit) : this(0, topicId, commentId, repository, onSuccess, onFailure)

    /**
     * Kind 1: each msglist entry becomes a Message2, and absent keys give null fields.
     */
    constructor(map: Hashtable<String, Any>) : this(1,
        map["visitor_question"] as String?,
        map["form_type"] as String?,
        map["dname"] as String?,
        map["title"] as String?,
        map["msglist"]?.let { messages ->
            messages as ArrayList<Hashtable<String, Any>>}?.run {
            arrayListOf<Message2>().apply {
                for(index in this@run.indices) {
                    add(Message2(this@run[index]))
                }

            }
        })

    /**
     * Kind 1 serializes back under the same keys, leaving out null fields; kind 0 uses the
     * default.
     */
    override fun toString(): String {
        when(kind) {
            1 -> {
                val props = Hashtable<String, Any>()
                topicIdOrQuestion?.let { props["visitor_question"] = it }
                commentIdOrFormType?.let { props["form_type"] = it }
                repositoryOrName?.let { props["dname"] = it }
                onSuccessOrTitle?.let { props["title"] = it }
                onFailureOrMessages?.let { props["msglist"] = it }
                return JsonUtils.toJson(props)
            }
        }
        return super.toString()
    }

    /**
     * The callback methods assume kind 0; on a kind 1 object these casts throw ClassCastException.
     */
    override fun onException(exception: ZDPortalException) {
        (onFailureOrMessages as (exception: ZDPortalException) -> Unit)(exception)

    }

    override fun onTopicCommentAdded(comment: CommunityTopicComment?) {
        val repository = repositoryOrName as CommunityRepository
        // A comment awaiting approval does not mark the topic as having comments.
        if (comment?.status != "AWAITINGAPPROVAL") {
            repository.database.deskCommunityCategoryDAO().updateHasComments(topicIdOrQuestion as String?, true)
        }
        // A commentId given at construction overrides the one in the response on the entity passed
        // to onSuccess.
        repository.gson.fromJson(repository.gson.toJson(comment), CommunityTopicCommentEntity::class.java).also {
            (commentIdOrFormType as String?)?.let { commentId  ->
                it.commentId = commentId
            }


            (onSuccessOrTitle as (entity: CommunityTopicCommentEntity) -> Unit)(it)
        }
    }
}
