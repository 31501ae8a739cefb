package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity

/**
 * The posted-ticket-comment role (mode 1) of the community's TicketFollowCallback, moved beside its
 * owner.
 */
class TicketCommentHandler private constructor(
    private val mode: Int,
    private val onFollowOrTicketsRepo: Any?,
    private val repositoryOrOnError: Any?,
    private val id: String?,
    private val callback: Function1<*, Unit>
) : ZDPortalCallback.TicketCommentCallback {

    /**
     * The comment form puts the repo, onError and onLoaded into the same fields in a different
     * order.
     */
    constructor(ticketsAPIRepo: TicketsAPIRepo, ticketId: String?, onLoaded: (TicketCommentEntity) -> Unit, onError: (ZDPortalException) -> Unit) :
        this(1, ticketsAPIRepo, onError, ticketId, onLoaded)

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException) {
        (repositoryOrOnError as (ZDPortalException) -> Unit).invoke(exception)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onTicketComment(ticketComment: TicketComment) {
        // Only valid in mode 1. In mode 0 this field holds a lambda and the cast throws.
        val ticketsAPIRepo = onFollowOrTicketsRepo as TicketsAPIRepo
        // Round-tripping through JSON copies the matching fields of the API comment into a
        // database entity.
        val data = ticketsAPIRepo.gson.toJson(ticketComment)
        val ticketCommentEntity = ticketsAPIRepo.gson.fromJson(data, TicketCommentEntity::class.java) as TicketCommentEntity
        // Type and ticket id are not part of the response, so they are set before the insert.
        ticketCommentEntity.type = "comment"
        ticketCommentEntity.ticketId = id
        ticketsAPIRepo.ticketsDatabase.ticketCommentDAO().insertTicketComment(ticketCommentEntity)
        // The row is read back so the caller gets the stored entity.
        val activityComment: TicketCommentEntity = ticketsAPIRepo.ticketsDatabase.ticketCommentDAO().getTicketComment(ticketCommentEntity.id)
        (callback as (TicketCommentEntity) -> Unit).invoke(activityComment)
    }
}
