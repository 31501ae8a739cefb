/*
 * Downloads the details of one community topic as a queued network request. The constructor stores
 * topicId and the callback; run calls super.run() first, stops if that left an exception, and
 * otherwise sends topicId, params and authToken through the shared networkInterface. Errors go to
 * onException and the response, cast to CommunityTopic, to onCommunityTopicDetailsDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityTopicDetailsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.CommunityTopicDetailsCallback topicDetailsCallback;

    public CommunityTopicDetailsRepository(DeskBaseAPIRepository portal, HashMap<String, String> params, ZDPortalCallback portalCallback, String topicId, ZDPortalCallback.CommunityTopicDetailsCallback topicDetailsCallback) {
        portal.super(params, portalCallback);
        this.topicId = topicId;
        this.topicDetailsCallback = topicDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getTopicDetails(topicId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        topicDetailsCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // Any response that is not a CommunityTopic makes this cast throw
                        // ClassCastException before the callback runs.
                        CommunityTopic topic = (CommunityTopic) response;
                        topicDetailsCallback.onCommunityTopicDetailsDownloaded(topic);
                    }
                });
    }
}
