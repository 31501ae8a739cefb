package com.zoho.messenger.api.config;

/** Stand-in for the messaging library's connection options (see PEXLibrary): which feeds a connection asks for. */
public class WmsConfig {
    private boolean chat;
    private boolean chatPresence;
    private boolean orgPresence;
    private boolean personalPresence;

    public void enableChat() {
        chat = true;
    }

    public void enableChatPresence() {
        chatPresence = true;
    }

    public void enableOrgPresence() {
        orgPresence = true;
    }

    public void enablePersonalPresence() {
        personalPresence = true;
    }
}
