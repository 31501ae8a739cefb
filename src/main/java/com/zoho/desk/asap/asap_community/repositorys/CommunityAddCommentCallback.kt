/*
 * Passes the portal's add-comment reply on to a caller's two functions. The public constructor
 * stores a repository, topic id, comment id and both functions in the generic fields, and the
 * overrides cast them back. On success it first flags the topic's category row as having comments,
 * unless the comment awaits approval. It then hands the caller an entity copied from the reply.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

// Kind 0 is the add-comment callback (its kind-1 chat form is app.chat.ChatForm).
class CommunityAddCommentCallback private constructor(
    val kind: Int,
    val topicIdOrQuestion: Any?,
    val commentIdOrFormType: Any?,
    val repositoryOrName: Any?,
    val onSuccessOrTitle: Any?,
    var onFailureOrMessages: Any?,
) : ZDPortalCallback.CommunityAddCommentCallback {

    /**
     * The argument order (topic id, comment id, repository, success, failure) must match the casts
     * in both overrides, or they fail at run time.
     */
    constructor(repository: CommunityRepository, topicId: String?, commentId: String?, onSuccess: (CommunityTopicCommentEntity) -> Unit, onFailure: (ZDPortalException) -> Unit) : this(0, topicId, commentId, repository, onSuccess, onFailure)

    override fun onException(exception: ZDPortalException) {
        (onFailureOrMessages as (exception: ZDPortalException) -> Unit)(exception)

    }

    override fun onTopicCommentAdded(comment: CommunityTopicComment?) {
        val repository = repositoryOrName as CommunityRepository
        // A null comment also takes this branch, because a null status is not equal to
        // AWAITINGAPPROVAL.
        if (comment?.status != "AWAITINGAPPROVAL") {
            repository.database.deskCommunityCategoryDAO().updateHasComments(topicIdOrQuestion as String?, true)
        }
        // Serialising the reply and parsing it again as an entity copies every JSON field whose
        // name matches. A non-null commentId then overwrites the parsed one before the entity
        // reaches onSuccess.
        repository.gson.fromJson(repository.gson.toJson(comment), CommunityTopicCommentEntity::class.java).also {
            (commentIdOrFormType as String?)?.let { commentId  ->
                it.commentId = commentId
            }


            (onSuccessOrTitle as (entity: CommunityTopicCommentEntity) -> Unit)(it)
        }
    }
}
