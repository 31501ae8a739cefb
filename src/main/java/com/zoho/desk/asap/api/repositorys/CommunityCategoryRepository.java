/*
 * Requests a community category through the permalink endpoint and passes it to a typed callback.
 * No ids are stored here, so everything the lookup needs must already be in params when the object
 * is built. run() calls the base request first, drops the call if that step left an exception, and
 * then enqueues the request with params and the inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityCategoryRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityCategoryCallback categoryCallback;

    public CommunityCategoryRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoryCallback categoryCallback) {
        repository.super(params, callback);
        this.categoryCallback = categoryCallback;
    }

    @Override
    public final void run() {
        super.run();
        // On this early exit categoryCallback is not called.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getCommunityCategoryWithPermalink(params, authToken).enqueue(new ResponseCallback<CommunityCategory>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                categoryCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(CommunityCategory communityCategory) {
                categoryCallback.onCommunityCategoryDownloaded(communityCategory);
            }
        });
    }
}
