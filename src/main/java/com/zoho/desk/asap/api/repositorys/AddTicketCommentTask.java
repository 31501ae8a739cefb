package com.zoho.desk.asap.api.repositorys;

import com.google.gson.o_2;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

/**
 * Posts a comment on one ticket and returns the created comment to commentCallback.
 */
public final class AddTicketCommentTask extends DeskBaseAPIRepository.ApiRequest {

    public final o_2 commentJson;
    public final String ticketId;
    /**
     * Passed through unchanged as the last argument of addTicketComment.
     */
    public final boolean isPublic;
    public final ZDPortalCallback.TicketCommentCallback commentCallback;

    public AddTicketCommentTask(DeskRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, o_2 mCommentJson,
                         String mTicketId, boolean mIsPublic, ZDPortalCallback.TicketCommentCallback mCommentCallback) {
        mRepository.super(mParams, mCallback);
        commentJson = mCommentJson;
        ticketId = mTicketId;
        isPublic = mIsPublic;
        commentCallback = mCommentCallback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception stops the comment from being posted.
        if (exception != null)
            return;
        // The argument order here is comment body, ticketId, params, authToken, isPublic.
        DeskBaseAPIRepository.networkInterface.addTicketComment(commentJson, ticketId, params, authToken, isPublic).y(new ResponseCallback<TicketComment>() {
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
