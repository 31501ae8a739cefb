/*
 * Passes the outcome of the layouts call to the LayoutsCallback held by its LayoutsRequest.
 * Success data is cast to Layouts and given to onLayoutsDownloaded. A failure is forwarded
 * unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class LayoutsResponseHandler extends ResponseCallback{

    public final LayoutsRequest request;

    public LayoutsResponseHandler(LayoutsRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        Layouts layouts = (Layouts)data;
        request.layoutsCallback.onLayoutsDownloaded(layouts);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.layoutsCallback.onException(exception);
    }
}
