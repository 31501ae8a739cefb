/*
 * Fetches the resolution of one ticket as a queued network request. The constructor stores
 * ticketId and the callback; run calls super.run() first, returns early if it left an exception,
 * and otherwise sends ticketId, params and authToken through the shared networkInterface.
 * onException gets errors and onResolutionDownloaded gets the response cast to TicketResolution.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketResolution;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketResolutionRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final ZDPortalCallback.TicketResolutionCallback resolutionCallback;

    public TicketResolutionRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, String ticketId, ZDPortalCallback.TicketResolutionCallback resolutionCallback) {
        // deskRepository is the enclosing instance for this inner ApiRequest subclass.
        deskRepository.super(params, deskCallback);
        this.ticketId = ticketId;
        this.resolutionCallback = resolutionCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getTicketResolution(ticketId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        resolutionCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // A response of any other type throws ClassCastException here, before
                        // onResolutionDownloaded.
                        TicketResolution ticketResolution = (TicketResolution) response;
                        resolutionCallback.onResolutionDownloaded(ticketResolution);
                    }
                });
    }
}
