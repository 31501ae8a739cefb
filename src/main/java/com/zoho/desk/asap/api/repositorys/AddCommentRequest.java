/*
 * Posts a new comment to a community topic. run lets the inherited request setup execute first;
 * unless that set an exception, it sends commentBody and params for topicId with the auth token,
 * and the outcome goes to addCommentCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class AddCommentRequest extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject commentBody;
    public final String topicId;
    public final ZDPortalCallback.CommunityAddCommentCallback addCommentCallback;

    public AddCommentRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject commentBody, String topicId, ZDPortalCallback.CommunityAddCommentCallback addCommentCallback) {
        // ApiRequest is an inner class of DeskBaseAPIRepository, so calling its constructor needs
        // the enclosing repository instance named explicitly.
        repository.super(params, callback);
        this.commentBody = commentBody;
        this.topicId = topicId;
        this.addCommentCallback = addCommentCallback;
    }

    @Override
    public final void run() {
        super.run();
        // A non-null exception after the inherited run stops the request before any network call,
        // and addCommentCallback is not called on this path.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.addCommunityComment(commentBody, topicId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                addCommentCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                CommunityTopicComment topicComment = (CommunityTopicComment) obj;
                addCommentCallback.onTopicCommentAdded(topicComment);
            }
        });
    }
}
