/*
 * Fetches the details of one ticket template. After the inherited run leaves no exception, it
 * queues getTicketTemplateDetails for templateId with params and the auth token, and delivers a
 * raw HashMap or the failure to templateDetailsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketTemplateDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String templateId;
    public final ZDPortalCallback.TemplatesDetailsCallback templateDetailsCallback;

    public TicketTemplateDetailsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String templateId, ZDPortalCallback.TemplatesDetailsCallback templateDetailsCallback) {
        repository.super(params, callback);
        this.templateId = templateId;
        this.templateDetailsCallback = templateDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketTemplateDetails(templateId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException exception) {
                templateDetailsCallback.onException(exception);
            }

            @Override
            public final void onSuccess(Object result) {
                // Details arrive as an untyped HashMap rather than a response class, so the
                // receiver reads fields by key; a payload that is not a map throws
                // ClassCastException.
                HashMap hashMap = (HashMap) result;
                templateDetailsCallback.onTemplateDetailsDownloaded(hashMap);
            }
        });
    }
}
