/*
 * Passes the search outcome to the GlobalSearchCallback held by its GlobalSearchRequest. The
 * result stays a raw JsonObject and is given to onSearchCompleted. A failure is forwarded
 * unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class GlobalSearchResponseHandler extends ResponseCallback {

    public final GlobalSearchRequest request;

    public GlobalSearchResponseHandler(GlobalSearchRequest request) {
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        JsonObject jsonObject =
                (JsonObject) data;
        request.globalSearchCallback.onSearchCompleted(jsonObject);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.globalSearchCallback.onException(exception);
    }
}
