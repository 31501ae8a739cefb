/*
 * Submits a ticket as a guest and passes the created ticket to a typed callback. run() runs the
 * base request step and stops if it left an exception. Otherwise it enqueues createGuestTicket
 * with only the JSON body and params.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CreateGuestTicketRepository extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject requestBody;
    public final ZDPortalCallback.CreateGuestTicketCallback guestTicketCallback;

    public CreateGuestTicketRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject requestBody, ZDPortalCallback.CreateGuestTicketCallback guestTicketCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.guestTicketCallback = guestTicketCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        // No authToken is passed to this call, even though the base step has run.
        DeskBaseAPIRepository.networkInterface.createGuestTicket(requestBody, params).enqueue(new ResponseCallback<Ticket>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                // Failures go to the same guestTicketCallback through onException, so the caller
                // handles both outcomes in one place.
                guestTicketCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(Ticket ticket) {
                guestTicketCallback.onGuestTicketCreated(ticket);
            }
        });
    }
}
