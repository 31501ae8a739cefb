/*
 * Updates an existing ticket comment. After the inherited run leaves no exception, it sends
 * requestBody for commentId on ticketId, together with params, the auth token and the isPublic
 * flag, and reports the returned TicketComment or the failure to ticketCommentCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UpdateTicketCommentRequest extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject requestBody;
    public final String ticketId;
    public final String commentId;
    /**
     * Forwarded unchanged as the final argument of updateTicketComment.
     */
    public final boolean isPublic;
    public final ZDPortalCallback.TicketCommentCallback ticketCommentCallback;

    /**
     * The body comes before ticketId and commentId, both here and in the network call; swapping
     * the two id strings would compile but address the wrong comment.
     */
    public UpdateTicketCommentRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject requestBody, String ticketId, String commentId, boolean isPublic, ZDPortalCallback.TicketCommentCallback ticketCommentCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.ticketId = ticketId;
        this.commentId = commentId;
        this.isPublic = isPublic;
        this.ticketCommentCallback = ticketCommentCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Returns before the update is sent if the inherited run set an exception, and
        // ticketCommentCallback is not told.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.updateTicketComment(requestBody, ticketId, commentId, params, authToken, isPublic).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                ticketCommentCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                TicketComment ticketComment = (TicketComment) obj;
                ticketCommentCallback.onTicketComment(ticketComment);
            }
        });
    }
}
