/*
 * Fetches the threads of one ticket as a queued network request. After super.run() leaves no
 * exception, run sends ticketId with the inherited params and authToken through the shared
 * networkInterface. Errors are passed to onException and the TicketThreads response to
 * onThreadsDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThreads;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketThreadsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final ZDPortalCallback.ThreadsCallback threadsCallback;

    public TicketThreadsRepository(DeskBaseAPIRepository desk, HashMap<String, String> params, ZDPortalCallback deskCallback, String ticketId, ZDPortalCallback.ThreadsCallback threadsCallback) {
        desk.super(params, deskCallback);
        this.ticketId = ticketId;
        this.threadsCallback = threadsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // The early return keeps a failed super.run() from sending the request; threadsCallback is
        // then not called by this method.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getThreads(ticketId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        threadsCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // The cast throws ClassCastException if the response is of another type.
                        TicketThreads ticketThreads = (TicketThreads) response;
                        threadsCallback.onThreadsDownloaded(ticketThreads);
                    }
                });
    }
}
