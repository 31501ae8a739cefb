/*
 * Fetches a list of tickets and delivers it to a tickets callback. run performs the base setup,
 * returns early on a recorded exception, and otherwise enqueues getTicketsList with the params and
 * the auth token. Failures reach onException, and the parsed TicketsList reaches
 * onTicketsListDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketsListRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.TicketsCallback callback;

    public TicketsListRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.TicketsCallback callback) {
        // The repository instance is the enclosing instance required by the inner ApiRequest
        // superclass.
        deskRepository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // No ids are passed to this call, so paging and filtering can only be controlled through
        // params.
        DeskBaseAPIRepository.networkInterface.getTicketsList(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to TicketsList before it is passed on.
                TicketsList list = (TicketsList) response;
                callback.onTicketsListDownloaded(list);
            }
        });
    }
}
