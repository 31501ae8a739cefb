/*
 * Converts one downloaded page of a ticket's conversation into thread and comment entities, stores
 * them in the repository's tickets database by ticket and page, and passes them to onSuccess as
 * online data. Failures go to onError, and a failed first page also clears the ticket's stored
 * threads and comments unless the error code is 101.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketConversation
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

class ConversationCallback(
    val repository: TicketsAPIRepo,
    val ticketId: String,
    val page: Int,
    val onSuccess: (
        conversationList: List<ConversationEntity>,
        hasMore: Boolean,
        isOfflineData: Boolean
    ) -> Unit,
    val onError: (
        exception: ZDPortalException
    ) -> Unit
) : ZDPortalCallback.TicketConversationCallback {
    override fun onConversationDownloaded(ticketConversation: TicketConversation) {
        try {
            val gson = Gson()
            val list =
                ticketConversation.data.map {
                    // Each raw map is written back to JSON and read again as a TicketThreadEntity
                    // when its "type" is "thread", otherwise as a TicketCommentEntity.
                    gson.fromJson(
                        gson.toJson(
                            it
                        ),
                        if (it["type"] == "thread") TicketThreadEntity::class.java else TicketCommentEntity::class.java
                    ) as ConversationEntity
                }
            repository.ticketsDatabase.saveConversation(ticketId, page, list)
            // A full page of 20 entries means more may follow
            onSuccess(list, ticketConversation.data.size == 20, false)
        } catch (e: Exception) {
            // A failed conversion or save becomes error 103 carrying the exception's message.
            onError(ZDPortalException(103, e.message))
        }
    }

    override fun onException(exception: ZDPortalException) {
        if (page == 1 && exception.errorCode != 101) {
            repository.ticketsDatabase.ticketThreadDAO().deleteTicketThreads(ticketId)
            repository.ticketsDatabase.ticketCommentDAO().deleteTicketComments(ticketId)
        }
        onError(exception)
    }

}
