/*
 * Searches tickets as one queued network request. run() calls the inherited base run() first and
 * stops if that left an exception. Otherwise it enqueues searchTickets with the stored params and
 * the inherited authToken. A success is cast to TicketsList and passed to onTicketsListDownloaded,
 * and a ZDPortalException is passed to the same callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketsSearchRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TicketsCallback ticketsCallback;

    public TicketsSearchRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.TicketsCallback ticketsCallback) {
        repository.super(params, callback);
        this.ticketsCallback = ticketsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Stops before enqueuing, so the tickets callback gets no call for this run.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.searchTickets(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                TicketsList ticketsList = (TicketsList) response;
                ticketsCallback.onTicketsListDownloaded(ticketsList);
            }

            @Override
            public final void onError(ZDPortalException exception) {
                ticketsCallback.onException(exception);
            }
        });
    }
}
