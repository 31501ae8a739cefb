/*
 * Handles a ticket details response by turning the ticket into a TicketEntity through a JSON round
 * trip with the repository's Gson and writing it to the stored tickets. Only after that is the
 * unchanged response handed to onSuccess; errors pass straight to onFail.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class TicketDetailsCallbackImpl(
    private val repo: TicketsAPIRepo,
    private val onSuccess: (Ticket?) -> Unit,
    private val onFail: (ZDPortalException) -> Unit,
): ZDPortalCallback.TicketDetailsCallback {
    override fun onTicketDetailsCallback(ticketDetails: Ticket) {
        repo.ticketsDatabase.ticketDAO()
            .updateTicket(
                repo.gson.fromJson(
                    repo.gson.toJson(ticketDetails),
                    object : TypeToken<TicketEntity?>() {}.type
                )
            )
        onSuccess(ticketDetails)
    }

    override fun onException(exception: ZDPortalException) {
        onFail(exception)
    }
}
