/*
 * Updates one thread of a ticket with a JSON body and passes the updated thread to a typed
 * callback. The body, ticket id and thread id are fixed at construction and sent in that order,
 * followed by params and the inherited authToken. run() performs the base request step first and
 * skips the network call if that step left an exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UpdateThreadRepository extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject requestBody;
    public final String ticketId;
    public final String threadId;

    public final ZDPortalCallback.ThreadDetailsCallback threadDetailsCallback;

    public UpdateThreadRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject requestBody, String ticketId, String threadId, ZDPortalCallback.ThreadDetailsCallback threadDetailsCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.threadDetailsCallback = threadDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.updateThread(requestBody, ticketId, threadId,  params, authToken).enqueue(new ResponseCallback<TicketThread>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                threadDetailsCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(TicketThread ticketThread) {
                // The caller receives the thread returned by the server, not the body that was
                // sent.
                threadDetailsCallback.onThreadDetailsCallback(ticketThread);
            }
        });
    }
}
