package com.zoho.gc.livechat.network;

/**
 * Receives the exception when a request fails, via ResponseHandler.onFailure.
 */
public interface ErrorCallback {
    void onError(Exception e);
}
