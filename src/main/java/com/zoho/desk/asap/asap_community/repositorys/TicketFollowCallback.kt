/*
 * Wraps a community follow request: on success it runs the follow callback and then deletes the
 * cached topic with the given id, and on failure it passes the exception to the error callback.
 * The private primary constructor is reached here only through the public one, which fixes mode 0
 * and maps onFollow, repository and onError onto the shared fields.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

// Mode 0 handles a community follow (mode 1, a posted ticket comment, is asap_tickets' TicketCommentHandler).
class TicketFollowCallback private constructor(
    private val mode: Int,
    private val onFollowOrTicketsRepo: Any?,
    private val repositoryOrOnError: Any?,
    private val id: String?,
    private val callback: Function1<*, Unit>
) : ZDPortalCallback.CommunityFollowCallback {

    constructor(onFollow: () -> Unit, repository: CommunityRepository, id: String?, onError: (ZDPortalException) -> Unit) :
        this(0, onFollow, repository, id, onError)

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException) {
        when (mode) {
            0 -> (callback as (ZDPortalException) -> Unit).invoke(exception)
            else -> (repositoryOrOnError as (ZDPortalException) -> Unit).invoke(exception)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFollowSuccess() {
        (onFollowOrTicketsRepo as () -> Unit).invoke()
        (repositoryOrOnError as CommunityRepository).database.communityTopicDao().deleteTopic(id)
    }
}
