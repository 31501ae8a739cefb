package com.zoho.messenger.api.handler;

/** Stand-in for the messaging library's message callback (see PEXLibrary). */
public class MessageHandler {

    /** A message pushed by the server: JSON objects as Hashtables, arrays as lists. */
    public void onCustomMessage(Object message) {
    }
}
