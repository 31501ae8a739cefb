/*
 * Downloads the topic list from the followed-topics endpoint and hands it to a typed callback.
 * Paging and filters, if any, come only through params. run() lets the base request run first,
 * returns if that step left an exception, and otherwise enqueues myFollowedTopics with the
 * inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class FollowedTopicsRepository extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;
    public FollowedTopicsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        repository.super(params, callback);
        this.topicsCallback = topicsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.myFollowedTopics(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicsCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(DeskTopicsList topicsList) {
                // The list reaches onCommunityTopicsDownloaded, the same method the search and
                // unreplied topic requests use.
                topicsCallback.onCommunityTopicsDownloaded(topicsList);
            }
        });
    }
}
