/*
 * Searches community topics and passes the matching list to a typed callback. The search terms are
 * not stored here, so they must already be in params. run() runs the base request step first,
 * returns if that step left an exception, and then enqueues searchTopics with params and the
 * inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class SearchTopicsRepository extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;
    public SearchTopicsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        repository.super(params, callback);
        this.topicsCallback = topicsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.searchTopics(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicsCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(DeskTopicsList topicsList) {
                // Results use onCommunityTopicsDownloaded, so one callback implementation can
                // serve this list as well as the followed and unreplied topic lists.
                topicsCallback.onCommunityTopicsDownloaded(topicsList);
            }
        });
    }
}
