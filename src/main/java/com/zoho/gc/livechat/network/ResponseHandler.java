package com.zoho.gc.livechat.network;

import callback.ApiCallback;

import retrofit2.Response;

/**
 * Routes failures to errorCallback and non-null responses to resultCallback.
 */
public final class ResponseHandler<T> extends ApiCallback<T> {

    public final ErrorCallback errorCallback;
    public final ResultCallback<T> resultCallback;

    public ResponseHandler(ErrorCallback errorCallback, ResultCallback<T> resultCallback) {
        this.errorCallback = errorCallback;
        this.resultCallback = resultCallback;
    }
    @Override
    public final void onFailure(Exception e) {
        errorCallback.onError(e);
    }

    @Override
    public final void onResponse(Response<T> response) {
        // A null response is dropped: neither callback is called.
        if (response == null) {
            return;
        }
        resultCallback.onResult(response);
    }
}
