package com.zoho.gc.livechat.network;

public final class NetworkConfig {
    /**
     * Empty until ServerUrlCallback stores a fetched URL. It is reset to empty when none arrives.
     */
    public static String serverUrl = "";

    public static final class ResponseHandlerFactory {
        public static ResponseHandler create(ErrorCallback errorCallback, ResultCallback resultCallback) {
            return new ResponseHandler(errorCallback, resultCallback);
        }
    }
}
