/*
 * Receives one page of a ticket list, tags each ticket with the status and type it was loaded
 * under, stores it and reports it. Page 1 goes through ticketsSync for the filter, while later
 * pages are inserted. Success depends on what the store then holds for the filter, not on the page
 * alone.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class TicketsListCallback(
    private val repo: TicketsAPIRepo,
    private val page: Int,
    private val status : String,
    private val ticketType : String,
    private val deptId: String,
    private val accId: String?,
    private val onFail: (ZDPortalException) -> Unit,
    private val onSuccess: (List<TicketEntity>,Boolean,Boolean) -> Unit
) : ZDPortalCallback.TicketsCallback {

    override fun onTicketsListDownloaded(ticketsList: TicketsList) {
        val ticketListEntity = repo.gson.fromJson<List<TicketEntity>>(repo.gson.toJson(ticketsList.data), object : TypeToken<List<TicketEntity>>() {}.type) ?: emptyList()
        for (data in ticketListEntity) {
            data.filterStatus = status
            data.filterType = ticketType
        }
        if (page == 1) {
            repo.ticketsDatabase.ticketDAO().ticketsSync(ticketListEntity, status, ticketType, deptId, accId)
        } else {
            repo.ticketsDatabase.ticketDAO().insertTicketsList(ticketListEntity)
        }
        // Same 20-row page size as getTicketsList: 20 rows give true, 12 give false.
        val hasMore = ticketsList.data != null && ticketsList.data.size == 20
        val selectedTickets = repo.ticketsDatabase.ticketDAO().checkConditionAndGetTickets(
            status,
            ticketType,
            deptId,
            accId
        )
        // An empty page still succeeds when earlier stored tickets match the filter, and the
        // caller then receives the empty page.
        if (selectedTickets.isEmpty())
            onFail(ZDPortalException(104, "No data"))
        else
            onSuccess(ticketListEntity, hasMore, false)
    }

    override fun onException(exception: ZDPortalException) {
        // Only a failed first page with an error code other than 101 clears the stored list for
        // the filter.
        if(page == 1 && exception.errorCode != 101) {
            // Department id "101" clears the list without a department filter
            if (deptId == "101")
                repo.ticketsDatabase.ticketDAO().deleteTicketsList(status, ticketType)
            else
                repo.ticketsDatabase.ticketDAO().deleteTicketsList(status, ticketType, deptId)
        }
        onFail(exception)
    }
}
