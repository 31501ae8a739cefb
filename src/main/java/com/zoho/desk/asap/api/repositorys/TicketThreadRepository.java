/*
 * Sends a reply to a ticket and returns the resulting thread to a thread callback. run does the
 * base setup, stops if that set an exception, and otherwise enqueues ticketReply with the JSON
 * body, ticket id, params and auth token. The parsed TicketThread goes to onThreadDetailsCallback,
 * and errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketThreadRepository extends DeskBaseAPIRepository.ApiRequest {
    /**
     * This holds the request body that is sent with the reply, passed to the network call as
     * given.
     */
    public final com.google.gson.JsonObject gsonBody;
    public final String ticketId;
    public final ZDPortalCallback.ThreadDetailsCallback callback;

    public TicketThreadRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, com.google.gson.JsonObject gsonBody, String ticketId, ZDPortalCallback.ThreadDetailsCallback callback) {
        // The desk repository acts as the enclosing instance of the inner ApiRequest superclass.
        deskRepository.super(params, portalCallback);
        this.gsonBody = gsonBody;
        this.ticketId = ticketId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // No reply is sent when the base setup recorded an exception.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.ticketReply(gsonBody, ticketId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The reply response is cast to TicketThread and handed on without further
                // processing.
                TicketThread t = (TicketThread) response;
                callback.onThreadDetailsCallback(t);
            }
        });
    }
}
