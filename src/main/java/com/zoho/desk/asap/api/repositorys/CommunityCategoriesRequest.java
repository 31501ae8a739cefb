/*
 * Downloads the community category list. The request runs the inherited setup and stops if that
 * produced an exception; otherwise it queues a call with params and the auth token, and the
 * CommunityCategoriesList or error is passed to communityCategoriesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityCategoriesRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityCategoriesCallback communityCategoriesCallback;

    public CommunityCategoriesRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoriesCallback categoriesCallback) {
        // Uses the qualified superclass constructor form because ApiRequest needs the repository
        // as its enclosing instance.
        repository.super(params, callback);
        this.communityCategoriesCallback = categoriesCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }

        DeskBaseAPIRepository.networkInterface.getCommunityCategoriesList(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                communityCategoriesCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // This is an unchecked cast of the untyped success payload; any other type raises
                // ClassCastException.
                CommunityCategoriesList categoriesList = (CommunityCategoriesList) obj;
                communityCategoriesCallback.onCommunityCategoriesDownloaded(categoriesList);
            }
        });
    }
}
