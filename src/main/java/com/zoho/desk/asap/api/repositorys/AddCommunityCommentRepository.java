/*
 * Posts a reply to a community topic comment as a queued network request. The constructor binds
 * the request to the given repository as enclosing instance and keeps the reply body, topic id,
 * parent comment id and callback. run then sends them, with the inherited params and authToken,
 * through the shared networkInterface. It routes the outcome to addCommentCallback: errors to
 * onException, success to onTopicCommentAdded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class AddCommunityCommentRepository extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject commentJson;
    public final String topicId;
    public final String parentCommentId;
    public final ZDPortalCallback.CommunityAddCommentCallback addCommentCallback;

    public AddCommunityCommentRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, JsonObject commentJson, String topicId, String parentCommentId, ZDPortalCallback.CommunityAddCommentCallback addCommentCallback) {
        deskRepository.super(params, deskCallback);
        this.commentJson = commentJson;
        this.topicId = topicId;
        this.parentCommentId = parentCommentId;
        this.addCommentCallback = addCommentCallback;
    }

    @Override
    public final void run() {
        super.run();
        // super.run() goes first because exception and authToken are read after it; a non-null
        // exception ends run without sending the request or calling addCommentCallback.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.addCommunityCommentReply(commentJson, topicId, parentCommentId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        addCommentCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        CommunityTopicComment comment = (CommunityTopicComment) response;
                        addCommentCallback.onTopicCommentAdded(comment);
                    }
                });
    }
}
