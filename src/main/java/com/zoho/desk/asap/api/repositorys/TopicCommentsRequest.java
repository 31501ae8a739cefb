/*
 * Fetches the comments of a community topic. After the inherited run leaves no exception, it
 * queues getTopicComments for topicId with params and the auth token, and hands the comment list
 * or the error to topicCommentsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;
import java.util.List;

public final class TopicCommentsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.CommunityTopicCommentsCallback topicCommentsCallback;

    public TopicCommentsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String topicId, ZDPortalCallback.CommunityTopicCommentsCallback topicCommentsCallback) {
        repository.super(params, callback);
        this.topicId = topicId;
        this.topicCommentsCallback = topicCommentsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // An exception from super.run() ends the request with no network call and no callback.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTopicComments(topicId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                topicCommentsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // The payload is cast to a raw List, so element types are not checked here.
                List commentList = (List) obj;
                topicCommentsCallback.onCommunityTopicCommentsDownloaded(commentList);
            }
        });
    }
}
