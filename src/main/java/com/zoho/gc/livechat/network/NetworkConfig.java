package com.zoho.gc.livechat.network;

public final class NetworkConfig {
    /**
     * Empty until ServerUrlCallback stores a fetched URL. It is reset to empty when none arrives.
     */
    public static String serverUrl = "";

    public static final class ResponseHandlerFactory {
        public static <T> ResponseHandler<T> create(ErrorCallback errorCallback, ResultCallback<T> resultCallback) {
            return new ResponseHandler<>(errorCallback, resultCallback);
        }
    }
}
