/*
 * Edits an existing comment on a community topic with a JSON body and returns the updated comment
 * to a typed callback. The constructor takes the comment id before the topic id, while the network
 * call takes them the other way round, so both positions must be kept in step if either signature
 * changes. run() calls the base request first, quits if that step left an exception, and then
 * enqueues the edit with params and the inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class EditCommunityCommentRepository extends DeskBaseAPIRepository.ApiRequest{

    public final JsonObject requestBody;
    public final String commentId;
    public final String topicId;
    public final ZDPortalCallback.CommunityUpdateCommentCallback commentUpdateCallback;

    public EditCommunityCommentRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject requestBody, String commentId, String topicId, ZDPortalCallback.CommunityUpdateCommentCallback commentUpdateCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.commentId = commentId;
        this.topicId = topicId;
        this.commentUpdateCallback = commentUpdateCallback;
    }

    @Override
    public final void run() {
        super.run();
        // No callback fires on this early exit; commentUpdateCallback only hears from the enqueued
        // call.
        if(exception != null) return;
        // The path takes the topic id first, then the comment id.
        DeskBaseAPIRepository.networkInterface.editCommunityComment(requestBody, topicId, commentId, params, authToken).enqueue(new ResponseCallback<CommunityTopicComment>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                commentUpdateCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(CommunityTopicComment communityTopicComment) {
                // The comment handed on is the one parsed from the response, not the request body.
                commentUpdateCallback.onTopicCommentUpdated(communityTopicComment);
            }
        });
    }
}
