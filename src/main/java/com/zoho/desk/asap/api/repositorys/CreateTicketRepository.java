/*
 * Creates a support ticket from a JSON body as a queued network request. ticketJson is sent
 * unchanged, together with the inherited params and authToken, through the shared
 * networkInterface. The Ticket from the response goes to onTicketCreated and errors to
 * onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CreateTicketRepository extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Request body, stored by reference and passed as is to createTicket.
     */
    public final JsonObject ticketJson;
    public final ZDPortalCallback.CreateTicketCallback createTicketCallback;

    public CreateTicketRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, JsonObject ticketJson, ZDPortalCallback.CreateTicketCallback createTicketCallback) {
        deskRepository.super(params, deskCallback);
        this.ticketJson = ticketJson;
        this.createTicketCallback = createTicketCallback;
    }

    @Override
    public final void run() {
        super.run();
        // exception and authToken are read only after super.run(); with an exception set, no
        // ticket is created and createTicketCallback is not called here.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.createTicket(ticketJson, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        createTicketCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        Ticket ticket = (Ticket) response;
                        createTicketCallback.onTicketCreated(ticket);
                    }
                });
    }
}
