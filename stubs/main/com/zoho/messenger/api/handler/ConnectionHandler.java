package com.zoho.messenger.api.handler;

import java.util.Hashtable;

/** Stand-in for the messaging library's connection events (see PEXLibrary); the app overrides what it needs. */
public class ConnectionHandler {

    public void onBeforeconnect() {
    }

    public void onOpen() {
    }

    public void onConnect(String connectionId, String clientId, String userId, String url, String region, Hashtable metaData) {
    }

    public void onReconnect() {
    }

    public void onDisconnect(boolean clean) {
    }

    public void onNetworkUp() {
    }

    public void onLog(String logMessage) {
    }

    /** The messaging server's domain. */
    public String getDomain() {
        return null;
    }

    /** The messaging server's sub-domain. */
    public String getSubDomain() {
        return null;
    }
}
