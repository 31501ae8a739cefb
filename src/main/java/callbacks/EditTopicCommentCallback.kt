package callbacks

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository

/**
 * An edited topic comment or reply: the portal's answer, copied into an entity by a JSON round
 * trip, goes to onSuccess.
 */
class EditTopicCommentCallback(
    private val repository: CommunityRepository,
    private val onSuccess: (CommunityTopicCommentEntity) -> Unit,
    private val onFailure: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityUpdateCommentCallback {

    override fun onTopicCommentUpdated(comment: CommunityTopicComment?) {
        onSuccess(repository.gson.fromJson(repository.gson.toJson(comment), CommunityTopicCommentEntity::class.java))
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
