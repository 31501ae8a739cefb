/*
 * Edits a comment reply on a community topic and returns the updated comment to an update
 * callback. run does the base setup, returns if that set an exception, and otherwise enqueues
 * editCommunityCommentReply with the JSON body and the topic, comment and reply ids. The parsed
 * CommunityTopicComment reaches onTopicCommentUpdated, and failures reach onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UpdateTopicCommentRepository extends DeskBaseAPIRepository.ApiRequest {
    /**
     * This JSON body is sent as the edit payload, passed to the network call as given.
     */
    public final com.google.gson.JsonObject gsonBody;
    public final String topicId;
    public final String commentId;
    public final String replyId;
    public final ZDPortalCallback.CommunityUpdateCommentCallback callback;

    public UpdateTopicCommentRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, com.google.gson.JsonObject gsonBody, String topicId, String commentId, String replyId, ZDPortalCallback.CommunityUpdateCommentCallback callback) {
        // The repository instance becomes the enclosing instance of the inner ApiRequest
        // superclass.
        communityRepository.super(params, portalCallback);
        this.gsonBody = gsonBody;
        this.topicId = topicId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // Unlike the delete request, this one has no branch: the reply id is always sent, whatever
        // its value.
        DeskBaseAPIRepository.networkInterface.editCommunityCommentReply(gsonBody, topicId, commentId, replyId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to CommunityTopicComment before it reaches the callback.
                CommunityTopicComment comment = (CommunityTopicComment) response;
                callback.onTopicCommentUpdated(comment);
            }
        });
    }
}
