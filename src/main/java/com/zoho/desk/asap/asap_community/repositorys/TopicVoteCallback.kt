package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import java.io.Serializable

/**
 * A vote on a topic (the kind-1 role of app.callbacks.PortalCallbacks, moved here).
 */
class TopicVoteCallback(val primary: Any?, val secondary: Any?, val payload: Serializable?, val errorHandler: Function1<*, *>?, val kind: Int) :
    ZDPortalCallback.CommunityVoteTopicCallback {

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException) {
        (this.errorHandler as Function1<ZDPortalException, Unit>).invoke(exception)
    }

    /**
     * Here primary is the action, secondary the community repo and payload the topic id; the
     * action runs before the topic is marked voted.
     */
    override fun onTopicVoted() {
        (this.primary as Function0<Unit>).invoke()
        (this.secondary as CommunityRepository).database.communityTopicDao().markTopicVoted(this.payload as String?)
    }
}
