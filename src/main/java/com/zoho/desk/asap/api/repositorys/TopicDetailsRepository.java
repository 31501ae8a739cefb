/*
 * Fetches a community topic's details and hands the parsed CommunityTopic to a details callback.
 * run lets the base request set up, stops if that left an exception, and then enqueues
 * getTopicByPermaLink with only the params and the auth token. Errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopicDetailsRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.CommunityTopicDetailsCallback callback;

    public TopicDetailsRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.CommunityTopicDetailsCallback callback) {
        // The community repository supplies the enclosing instance for the inner ApiRequest
        // constructor.
        communityRepository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // No topic id is passed to this call, so the topic has to be identified through params.
        DeskBaseAPIRepository.networkInterface.getTopicByPermaLink(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to CommunityTopic and delivered unchanged.
                CommunityTopic topic = (CommunityTopic) response;
                callback.onCommunityTopicDetailsDownloaded(topic);
            }
        });
    }
}
