package callbacks

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository

/**
 * A follow (follow true) or unfollow of a community user. On success the followed users the
 * repository holds are dropped, so the next profile asks the portal again.
 */
class FollowUserCallback(
    private val repository: CommunityRepository,
    private val userId: String?,
    private val onSuccess: () -> Unit,
    private val onFailure: (ZDPortalException) -> Unit,
    private val follow: Boolean
) : ZDPortalCallback.CommunityFollowCallback {

    override fun onFollowSuccess() {
        repository.usersList = null
        onSuccess()
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
