/*
 * Fetches community topics from the unreplied-topics endpoint and gives the list to a typed
 * callback. Any filters come only through params. run() runs the base request first, returns early
 * if that step left an exception, and otherwise enqueues getUnrepliedTopics with the inherited
 * authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UnrepliedTopicsRepository extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;
    public UnrepliedTopicsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        repository.super(params, callback);
        this.topicsCallback = topicsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // On this path topicsCallback receives nothing.
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.getUnrepliedTopics(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicsCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(DeskTopicsList topicsList) {
                topicsCallback.onCommunityTopicsDownloaded(topicsList);
            }
        });
    }
}
