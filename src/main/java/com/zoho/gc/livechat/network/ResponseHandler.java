package com.zoho.gc.livechat.network;

import callback.ApiCallback;

import rh.z_2;

/**
 * Routes failures to errorCallback and non-null responses to resultCallback.
 */
public final class ResponseHandler extends ApiCallback<Object> {

    public final ErrorCallback errorCallback;
    public final ResultCallback<Object> resultCallback;

    public ResponseHandler(ErrorCallback errorCallback, ResultCallback<Object> resultCallback) {
        this.errorCallback = errorCallback;
        this.resultCallback = resultCallback;
    }
    @Override
    public final void onFailure(Exception e) {
        errorCallback.onError(e);
    }

    @Override
    public final void onResponse(z_2<Object> response) {
        // A null response is dropped: neither callback is called.
        if (response == null) {
            return;
        }
        resultCallback.onResult(response);
    }
}
