/*
 * Updates one ticket with a JSON body as a queued network request. run calls super.run() first,
 * returns if that left an exception, and otherwise sends ticketJson and ticketId with params and
 * authToken through the shared networkInterface. The Ticket from the response goes to
 * onTicketDetailsCallback and errors to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UpdateTicketRepository extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Stored by reference and sent as is; nothing here checks its contents.
     */
    public final JsonObject ticketJson;
    public final String ticketId;
    public final ZDPortalCallback.TicketDetailsCallback ticketDetailsCallback;

    public UpdateTicketRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, JsonObject ticketJson, String ticketId, ZDPortalCallback.TicketDetailsCallback ticketDetailsCallback) {
        deskRepository.super(params, deskCallback);
        this.ticketJson = ticketJson;
        this.ticketId = ticketId;
        this.ticketDetailsCallback = ticketDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.updateTicket(ticketJson, ticketId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        ticketDetailsCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // The cast throws ClassCastException for any response that is not a
                        // Ticket.
                        Ticket ticket = (Ticket) response;
                        ticketDetailsCallback.onTicketDetailsCallback(ticket);
                    }
                });
    }
}
