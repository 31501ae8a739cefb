/*
 * Fetches the list of draft community topics. run calls the inherited run and returns if that left
 * an exception; otherwise it queues getDraftList and passes the DeskTopicsList or the error to
 * draftsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DraftTopicsTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback draftsCallback;

    public DraftTopicsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, ZDPortalCallback.CommunityTopicsCallback mDraftsCallback) {
        mRepository.super(mParams, mCallback);
        draftsCallback = mDraftsCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getDraftList(params, authToken).enqueue(new ResponseCallback<DeskTopicsList>() {
            @Override
            public void onSuccess(DeskTopicsList script) {
                // Drafts arrive through the same onCommunityTopicsDownloaded method used for
                // ordinary topic lists, so a callback shared between tasks cannot tell them apart
                // by the method called.
                draftsCallback.onCommunityTopicsDownloaded(script);
            }

            @Override
            public void onException(ZDPortalException exception) {
                draftsCallback.onException(exception);
            }
        });
    }

}
