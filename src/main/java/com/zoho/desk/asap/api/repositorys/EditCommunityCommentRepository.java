package com.zoho.desk.asap.api.repositorys;

import com.google.gson.o_2;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

/**
 * Edits comment commentId on topic topicId with requestBody and returns the updated comment.
 */
public final class EditCommunityCommentRepository extends DeskBaseAPIRepository.ApiRequest{

    public final o_2 requestBody;
    public final String commentId;
    public final String topicId;
    public final ZDPortalCallback.CommunityUpdateCommentCallback commentUpdateCallback;

    /**
     * The order is body, commentId, then topicId. The ids are both Strings, so swapping them
     * compiles but addresses the wrong item.
     */
    public EditCommunityCommentRepository(CommunityAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, o_2 requestBody, String commentId, String topicId, ZDPortalCallback.CommunityUpdateCommentCallback commentUpdateCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.commentId = commentId;
        this.topicId = topicId;
        this.commentUpdateCallback = commentUpdateCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Returns before the edit when super.run() has set exception.
        if(exception != null) return;
        // Argument order matches the constructor: body, commentId, topicId.
        DeskBaseAPIRepository.networkInterface.editCommunityComment(requestBody, commentId, topicId, params, authToken).y(new ResponseCallback<CommunityTopicComment>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                commentUpdateCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(CommunityTopicComment communityTopicComment) {
                commentUpdateCallback.onTopicCommentUpdated(communityTopicComment);
            }
        });
    }
}
