/*
 * Converts a ticket search response into TicketEntity objects through a JSON round trip with the
 * repository's Gson. It reports them with a has-more flag and the search text that started the
 * search. Null or empty data is reported as a 104 "No data" failure.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class SearchTicketsCallback(
    private val repo: TicketsAPIRepo,
    private val onFail: (ZDPortalException) -> Unit,
    private val onSuccess: (List<TicketEntity>,Boolean,String) -> Unit,
    private val searchText: String
) : ZDPortalCallback.TicketsCallback {

    override fun onTicketsListDownloaded(ticketsList: TicketsList) {
        val ticketListEntity = repo.gson.fromJson<List<TicketEntity>>(
            repo.gson.toJson(ticketsList.data),
            object : TypeToken<List<TicketEntity>>() {}.type
        )
        // searchTickets asks for 20 rows, so a full page of 20 means more may follow, while 19
        // means the end.
        val hasMore = ticketsList.data != null && ticketsList.data.size == 20
        if (ticketListEntity.isNullOrEmpty())
            onFail(ZDPortalException(104, "No data"))
        else
            onSuccess(ticketListEntity, hasMore, searchText)
    }

    override fun onException(exception: ZDPortalException) {
        onFail(exception)
    }
}
