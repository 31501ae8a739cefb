/*
 * Fetches a list of community topics. run calls the inherited run and returns if that left an
 * exception. Otherwise it queues getTopicsList with only params and authToken, so any filter on
 * the topics must be in params.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopicsListTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Receives the DeskTopicsList or the error from the queued call.
     */
    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public TopicsListTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, ZDPortalCallback.CommunityTopicsCallback mTopicsCallback) {
        mRepository.super(mParams, mCallback);
        topicsCallback = mTopicsCallback;
    }

    @Override
    public void run() {
        super.run();
        // With an exception set, topicsCallback is not called here.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getTopicsList(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onSuccess(DeskTopicsList script) {
                topicsCallback.onCommunityTopicsDownloaded(script);
            }

            @Override
            public void onException(ZDPortalException exception) {
                topicsCallback.onException(exception);
            }
        });
    }

}
