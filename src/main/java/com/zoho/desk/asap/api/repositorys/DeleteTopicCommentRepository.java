/*
 * Deletes either a community topic comment or one reply under it, and reports the result to a
 * delete callback. run first lets the base request do its setup and stops if that set an
 * exception. It then builds a single response handler and chooses between two network calls by
 * whether a reply id is present. Errors reach onException, and success reaches onCommentDeleted
 * with no data.
 */
package com.zoho.desk.asap.api.repositorys;

import android.text.TextUtils;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DeleteTopicCommentRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.CommentDeleteCallback callback;
    public final String replyId;
    public final String topicId;
    public final String commentId;

    public DeleteTopicCommentRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.CommentDeleteCallback callback, String replyId, String topicId, String commentId) {
        // The repository instance passed in becomes the enclosing instance of the inner ApiRequest
        // superclass.
        communityRepository.super(params, portalCallback);
        this.callback = callback;
        this.replyId = replyId;
        this.topicId = topicId;
        this.commentId = commentId;
    }

    @Override
    public void run() {
        super.run();
        // The early return skips both delete calls, so neither handler method runs when the base
        // setup failed.
        if (exception != null) return;
        // The handler is built once, before the branch, so both delete variants report through the
        // same callback methods.
        ResponseCallback handler = new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                okhttp3.ResponseBody body = (okhttp3.ResponseBody) response;
                callback.onCommentDeleted();
            }
        };
        // Both delete calls return the same retrofit2.Call type, so the branch only picks which call is
        // sent.
        retrofit2.Call<okhttp3.ResponseBody> call;
        // Without a reply id the comment itself is deleted.
        if (TextUtils.isEmpty(replyId)) {
            call = DeskBaseAPIRepository.networkInterface.deleteTopicComment(topicId, commentId, params, authToken);
        } else {
            // A non-empty reply id sends topic, comment and reply ids together. TextUtils.isEmpty
            // treats null and zero-length ids the same, so either one deletes the comment.
            call = DeskBaseAPIRepository.networkInterface.deleteTopicCommentReply(topicId, commentId, replyId, params, authToken);
        }
        call.enqueue(handler);
    }
}
