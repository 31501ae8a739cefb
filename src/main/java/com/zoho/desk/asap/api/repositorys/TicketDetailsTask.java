/*
 * Fetches one ticket's details by id. run calls the inherited run first and returns if that left
 * an exception; otherwise it queues getTicketDetails and gives the Ticket or the error to
 * detailsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketDetailsTask extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final ZDPortalCallback.TicketDetailsCallback detailsCallback;

    public TicketDetailsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mTicketId,
                      ZDPortalCallback.TicketDetailsCallback mDetailsCallback) {
        mRepository.super(mParams, mCallback);
        ticketId = mTicketId;
        detailsCallback = mDetailsCallback;
    }

    @Override
    public void run() {
        super.run();
        // No request and no detailsCallback call happen on this early return.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getTicketDetails(ticketId, params, authToken).enqueue(new ResponseCallback<Ticket>() {
            @Override
            public void onSuccess(Ticket ticket) {
                // The success method here is onTicketDetailsCallback, not an on...Downloaded name
                // like the other callbacks use.
                detailsCallback.onTicketDetailsCallback(ticket);
            }

            @Override
            public void onException(ZDPortalException exception) {
                detailsCallback.onException(exception);
            }
        });
    }

}
