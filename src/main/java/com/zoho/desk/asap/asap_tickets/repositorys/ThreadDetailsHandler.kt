/*
 * Stores fetched thread details in the tickets database, then reads the stored thread back by its
 * id and hands it to onSuccess; exceptions pass straight to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

class ThreadDetailsHandler(
    val repository: TicketsAPIRepo,
    val threadKey: String?,
    val ticketId: String?,
    val onSuccess: (ticketThread: TicketThreadEntity) -> Unit,
    val onError: (exception: ZDPortalException) -> Unit
) : ZDPortalCallback.ThreadDetailsCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onThreadDetailsCallback(ticketThread: TicketThread) {
        // With a threadKey the stored thread is updated from the response; without one the
        // response becomes a new entity and is inserted.
        if (threadKey != null) {
            repository.ticketsDatabase.updateTicketThread(ticketThread)
        } else {
            val ticketThreadEntity = repository.gson.fromJson(
                repository.gson.toJson(ticketThread),
                TicketThreadEntity::class.java
            ) as TicketThreadEntity
            ticketThreadEntity.type = "thread"
            ticketThreadEntity.ticketId = ticketId
            repository.ticketsDatabase.ticketThreadDAO().insertTicketThread(ticketThreadEntity)
        }
        // The entity passed on is the database row, not the raw response, so onSuccess sees what
        // was stored.
        onSuccess(repository.ticketsDatabase.ticketThreadDAO().getTicketThread(ticketThread.id))
    }
}
