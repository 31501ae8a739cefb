/*
 * Deletes one comment from a ticket and tells a delete callback when it is done. run performs the
 * base request setup, returns early if that produced an exception, and then enqueues
 * deleteTicketComment with the ticket id, comment id, params and auth token. Failures reach
 * onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DeleteTicketCommentRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String ticketId;
    public final String commentId;
    public final ZDPortalCallback.CommentDeleteCallback callback;

    public DeleteTicketCommentRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String ticketId, String commentId, ZDPortalCallback.CommentDeleteCallback callback) {
        // The desk repository supplies the enclosing instance for the inner ApiRequest
        // constructor.
        deskRepository.super(params, portalCallback);
        this.ticketId = ticketId;
        this.commentId = commentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // No request is sent if the base setup recorded an exception.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.deleteTicketComment(ticketId, commentId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response body carries no result for the caller, so success is signalled by
                // onCommentDeleted alone.
                okhttp3.ResponseBody body = (okhttp3.ResponseBody) response;
                callback.onCommentDeleted();
            }
        });
    }
}
