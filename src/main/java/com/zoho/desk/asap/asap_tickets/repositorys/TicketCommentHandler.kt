package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity

/**
 * A posted or edited ticket comment: stored under its ticket, then handed on as stored. (The
 * tickets' role of the community's TicketFollowCallback, mode 1.)
 */
class TicketCommentHandler(
    private val ticketsAPIRepo: TicketsAPIRepo,
    private val ticketId: String?,
    private val onLoaded: (TicketCommentEntity) -> Unit,
    private val onError: (ZDPortalException) -> Unit
) : ZDPortalCallback.TicketCommentCallback {

    override fun onTicketComment(ticketComment: TicketComment) {
        val entity = ticketsAPIRepo.gson.fromJson(ticketsAPIRepo.gson.toJson(ticketComment), TicketCommentEntity::class.java)
        // Type and ticket id are not part of the response, so they are set before the insert.
        entity.type = "comment"
        entity.ticketId = ticketId
        ticketsAPIRepo.ticketsDatabase.ticketCommentDAO().insertTicketComment(entity)
        onLoaded(ticketsAPIRepo.ticketsDatabase.ticketCommentDAO().getTicketComment(entity.id))
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
