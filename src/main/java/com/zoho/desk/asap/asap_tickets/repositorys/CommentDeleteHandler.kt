package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

/**
 * A deleted ticket comment: the stored one is deleted too, then onDeleted runs. (The tickets' role
 * of app.callbacks.PortalCallbacks, kind 2.)
 */
class CommentDeleteHandler(
    private val repository: TicketsAPIRepo,
    private val commentId: String?,
    private val onDeleted: () -> Unit,
    private val onError: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommentDeleteCallback {

    override fun onCommentDeleted() {
        repository.ticketsDatabase.ticketCommentDAO().deleteTicketComment(commentId)
        onDeleted()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
