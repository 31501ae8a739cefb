/*
 * Lists ticket templates. After the inherited run leaves no exception, it queues
 * getTicketTemplates with params and the auth token, and gives the raw ArrayList or the failure to
 * templatesListCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public final class TicketTemplatesRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TemplatesListCallback templatesListCallback;

    public TicketTemplatesRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.TemplatesListCallback templatesListCallback) {
        repository.super(params, callback);
        this.templatesListCallback = templatesListCallback;
    }

    @Override
    public final void run() {
        super.run();
        // The early return skips both the network call and templatesListCallback.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketTemplates(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException exception) {
                templatesListCallback.onException(exception);
            }

            @Override
            public final void onSuccess(Object result) {
                // The list is cast as a raw ArrayList with no element type checked; a payload that
                // is not a list throws ClassCastException.
                ArrayList listHashMap = (ArrayList) result;
                templatesListCallback.onTemplatesListDownloaded(listHashMap);
            }
        });
    }
}
