/*
 * Downloads the conversation of one ticket and hands it to a typed callback. The ticket id and an
 * includeAll flag are fixed at construction. run() performs the base request step, stops if that
 * step left an exception, and then enqueues getTicketConversations.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketConversationsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final boolean includeAll;
    public final ZDPortalCallback.TicketConversationCallback conversationCallback;
    public TicketConversationsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String ticketId, boolean includeAll, ZDPortalCallback.TicketConversationCallback conversationCallback) {
        repository.super(params, callback);
        this.ticketId = ticketId;
        this.includeAll = includeAll;
        this.conversationCallback = conversationCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        // The includeAll flag goes last, after authToken rather than next to the ticket id, and is
        // forwarded unchanged to the network interface.
        DeskBaseAPIRepository.networkInterface.getTicketConversations(ticketId, params, authToken, includeAll).enqueue(new ResponseCallback<TicketConversation>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                conversationCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(TicketConversation ticketConversation) {
                conversationCallback.onConversationDownloaded(ticketConversation);
            }
        });
    }
}
