/*
 * Sends a new comment for one ticket. The constructor only stores the comment JSON, ticket id,
 * visibility flag and callback. run calls the inherited run first and stops if that left an
 * exception; otherwise it queues addTicketComment and hands the returned TicketComment or the
 * error to commentCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class AddTicketCommentTask extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject commentJson;
    public final String ticketId;
    public final boolean isPublic;
    public final ZDPortalCallback.TicketCommentCallback commentCallback;

    public AddTicketCommentTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, JsonObject mCommentJson,
                         String mTicketId, boolean mIsPublic, ZDPortalCallback.TicketCommentCallback mCommentCallback) {
        // ApiRequest is an inner class of DeskBaseAPIRepository, so this qualified super call
        // binds the task to the given repository instance.
        mRepository.super(mParams, mCallback);
        commentJson = mCommentJson;
        ticketId = mTicketId;
        isPublic = mIsPublic;
        commentCallback = mCommentCallback;
    }

    @Override
    public void run() {
        super.run();
        // exception can already hold a 403, which OAuthTokenFetchListener sets when auth is
        // required and no token was obtained; in that case no request is sent and commentCallback
        // is not called here.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.addTicketComment(commentJson, ticketId, params, authToken, isPublic).enqueue(new ResponseCallback<TicketComment>() {
            @Override
            public void onSuccess(TicketComment comment) {
                commentCallback.onTicketComment(comment);
            }

            @Override
            public void onException(ZDPortalException exception) {
                commentCallback.onException(exception);
            }
        });
    }

}
