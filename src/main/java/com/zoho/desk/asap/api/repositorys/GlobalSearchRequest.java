/*
 * Runs a portal-wide search. After ApiRequest.run has merged the caller's extras into the params,
 * an attached error is logged and the method returns. Otherwise the globalSearch call is enqueued
 * with a GlobalSearchResponseHandler, which passes the result to globalSearchCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class GlobalSearchRequest extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.GlobalSearchCallback globalSearchCallback;

    public GlobalSearchRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback,
                         ZDPortalCallback.GlobalSearchCallback globalSearchCallback) {
        repository.super(extraParams, callback);
        this.globalSearchCallback = globalSearchCallback;

    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        // The query terms reach the server only through params, that is, the extras merged in by
        // the base run.
        DeskBaseAPIRepository.networkInterface.globalSearch(params, authToken).
                enqueue(new GlobalSearchResponseHandler(this));
    }
}
