/*
 * On a successful details call, sets the locally stored ticket's status to the constructor's
 * status, ignoring the downloaded details, then calls onSuccess; exceptions go to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket

class TicketDetailsHandler(
    val repository: TicketsAPIRepo,
    val ticketId: String,
    val status: String,
    val onSuccess: () -> Unit,
    val onError: (exception: ZDPortalException?) -> Unit
) : ZDPortalCallback.TicketDetailsCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTicketDetailsCallback(ticketDetails: Ticket?) {
        // ticketId must parse as a Long; a ticket missing from the database is skipped, but
        // onSuccess still runs.
        val ticket = repository.ticketsDatabase.ticketDAO().getTicket(ticketId.toLong())
        ticket?.status = status
        if (ticket != null) {
            repository.ticketsDatabase.ticketDAO().updateTicket(ticket)
        }
        onSuccess()
    }
}
