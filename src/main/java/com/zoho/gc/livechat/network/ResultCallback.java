package com.zoho.gc.livechat.network;

import retrofit2.Response;

/**
 * When called from ResponseHandler, the response is never null.
 */
public interface ResultCallback<T> {
    void onResult(Response<T> response);
}
