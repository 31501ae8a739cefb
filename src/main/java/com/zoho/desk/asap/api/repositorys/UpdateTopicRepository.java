/*
 * Updates a community topic with a JSON body and returns the updated topic to a typed callback.
 * Here the topic id comes before the body, both in the constructor and in updateTopic, which is
 * the reverse of the body-first order of the comment and thread edits. run() calls the base
 * request first, exits if that step left an exception, and then enqueues the update with params
 * and authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UpdateTopicRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final JsonObject requestBody;
    public final ZDPortalCallback.CommunityUpdateTopicCallback topicCallback;

    /**
     * The topicUpdateCallback argument is stored as topicCallback, which receives both outcomes.
     */
    public UpdateTopicRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String topicId, JsonObject requestBody, ZDPortalCallback.CommunityUpdateTopicCallback topicUpdateCallback) {
        repository.super(params, callback);
        this.topicId = topicId;
        this.requestBody = requestBody;
        this.topicCallback = topicUpdateCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.updateTopic(topicId, requestBody, params, authToken).enqueue(new ResponseCallback<CommunityTopic>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(CommunityTopic communityTopic) {
                topicCallback.onTopicUpdated(communityTopic);
            }
        });
    }
}
