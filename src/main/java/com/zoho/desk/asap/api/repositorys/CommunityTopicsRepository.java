/*
 * Fetches the most popular community topics as one queued network request. run() first runs the
 * inherited base run() and stops if that left an exception. Otherwise it enqueues
 * getMostPopularTopics with the stored params and the inherited authToken. The result is cast to
 * DeskTopicsList for the topics callback, and failures reach that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityTopicsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public CommunityTopicsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        repository.super(params, callback);
        this.topicsCallback = topicsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // With an exception already set, the call is never enqueued, so the topics callback is not
        // notified from here.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getMostPopularTopics(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                DeskTopicsList topicsList = (DeskTopicsList) response;
                topicsCallback.onCommunityTopicsDownloaded(topicsList);
            }

            @Override
            public final void onError(ZDPortalException exception) {
                topicsCallback.onException(exception);
            }
        });
    }
}
