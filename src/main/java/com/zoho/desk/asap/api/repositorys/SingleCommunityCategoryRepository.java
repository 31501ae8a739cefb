/*
 * Fetches a single community category by its id and delivers the parsed CommunityCategory to a
 * category callback. run lets the base request do its setup, returns if that produced an
 * exception, and then enqueues getSingleCommunityCategory with the category id, params and auth
 * token. Errors reach onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class SingleCommunityCategoryRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String categoryId;
    public final ZDPortalCallback.CommunityCategoryCallback callback;

    public SingleCommunityCategoryRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String categoryId, ZDPortalCallback.CommunityCategoryCallback callback) {
        // The community repository supplies the enclosing instance for the inner ApiRequest
        // constructor.
        communityRepository.super(params, portalCallback);
        this.categoryId = categoryId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // Because the call is enqueued asynchronously, run returns before the category arrives.
        DeskBaseAPIRepository.networkInterface.getSingleCommunityCategory(categoryId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The cast to CommunityCategory happens before delivery, so a response of another
                // type would throw ClassCastException here.
                CommunityCategory  category = (CommunityCategory) response;
                callback.onCommunityCategoryDownloaded(category);
            }
        });
    }
}
