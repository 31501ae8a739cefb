/*
 * Creates a community topic from a JSON body. After the inherited run leaves no exception, it
 * sends topicBody with params and the auth token, and hands either the created CommunityTopic or
 * the failure to addTopicCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class AddTopicRequest extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject topicBody;
    public final ZDPortalCallback.CommunityAddTopicCallback addTopicCallback;

    public AddTopicRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject topicBody, ZDPortalCallback.CommunityAddTopicCallback addTopicCallback) {
        // The generic callback goes to the base request; topic results are delivered only to
        // addTopicCallback.
        repository.super(params, callback);
        this.topicBody = topicBody;
        this.addTopicCallback = addTopicCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.addNewTopic(topicBody, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                addTopicCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // The response object is cast unchecked, so a payload of another type would throw
                // ClassCastException here instead of reaching onException.
                CommunityTopic topic = (CommunityTopic) obj;
                addTopicCallback.onTopicAdded(topic);
            }
        });
    }
}
