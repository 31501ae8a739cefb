/*
 * Fetches one thread of a ticket. If the inherited run raised no exception, it requests threadId
 * under ticketId with params and the auth token, and gives the TicketThread or the error to
 * threadDetailsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ThreadDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final String threadId;
    public final ZDPortalCallback.ThreadDetailsCallback threadDetailsCallback;

    /**
     * Both ticketId and threadId are stored as given; the network call addresses the thread
     * through its ticket.
     */
    public ThreadDetailsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String ticketId, String threadId, ZDPortalCallback.ThreadDetailsCallback threadDetailsCallback) {
        repository.super(params, callback);
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.threadDetailsCallback = threadDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // A pending exception from super.run() ends run here, and threadDetailsCallback hears
        // nothing in that case.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getThreadDetails(ticketId, threadId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                threadDetailsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                TicketThread ticketThread = (TicketThread) obj;
                threadDetailsCallback.onThreadDetailsCallback(ticketThread);
            }
        });
    }
}
