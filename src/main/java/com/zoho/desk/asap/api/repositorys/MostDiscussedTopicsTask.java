/*
 * Fetches the most discussed community topics. run calls the inherited run and returns early if an
 * exception is set; otherwise it queues getMostDiscussedTopics with params and authToken only.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class MostDiscussedTopicsTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public MostDiscussedTopicsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, ZDPortalCallback.CommunityTopicsCallback mTopicsCallback) {
        mRepository.super(mParams, mCallback);
        topicsCallback = mTopicsCallback;
    }

    @Override
    public void run() {
        super.run();
        // The early return skips both the request and topicsCallback.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getMostDiscussedTopics(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onSuccess(DeskTopicsList script) {
                // The result arrives as a DeskTopicsList through onCommunityTopicsDownloaded, the
                // same method DraftTopicsTask and TopicsListTask use.
                topicsCallback.onCommunityTopicsDownloaded(script);
            }

            @Override
            public void onException(ZDPortalException exception) {
                topicsCallback.onException(exception);
            }
        });
    }

}
