package com.zoho.messenger.api;

import com.zoho.messenger.api.handler.MessageHandler;

/** Stand-in for the messaging library's message registry (see {@link PEXLibrary}). */
public final class ZohoMessenger {

    private ZohoMessenger() {
    }

    /** The handler that gets the messages of the connection [key]. */
    public static void setMessageHandler(String key, MessageHandler handler) {
        PEXLibrary.MESSAGE_HANDLERS.put(key, handler);
    }
}
