/*
 * Retrieves followed community categories via myFollowedCommunityCategories, with params and the
 * auth token, once the inherited run leaves no exception. The CommunityCategoriesList or the
 * failure goes to followedCategoriesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class FollowedCommunityCategoriesRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Uses the same CommunityCategoriesCallback type and onCommunityCategoriesDownloaded method as
     * the full category listing in CommunityCategoriesRequest.
     */
    public final ZDPortalCallback.CommunityCategoriesCallback followedCategoriesCallback;

    public FollowedCommunityCategoriesRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoriesCallback followedCategoriesCallback) {
        repository.super(params, callback);
        this.followedCategoriesCallback = followedCategoriesCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Stops before the network call if the inherited run recorded an exception; the callback
        // is not invoked in that case.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.myFollowedCommunityCategories(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                followedCategoriesCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                CommunityCategoriesList categoriesList = (CommunityCategoriesList) obj;
                followedCategoriesCallback.onCommunityCategoriesDownloaded(categoriesList);
            }
        });
    }
}
