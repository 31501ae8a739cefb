package com.zoho.accounts.clientframework;

/**
 * Outcome codes of a sign-in or token request; a() is the description that gets logged.
 */
public enum IAMErrorCodes {
    OK("Success"),
    no_user("No user signed in"),
    general_error("General error"),
    NETWORK_ERROR("No network connection"),
    user_cancelled("Cancelled by the user");

    private final String description;

    IAMErrorCodes(String description) {
        this.description = description;
    }

    public String a() {
        return description;
    }
}
