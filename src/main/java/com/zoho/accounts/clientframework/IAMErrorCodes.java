package com.zoho.accounts.clientframework;

/**
 * The outcome of a sign-in call. Besides the client's own codes, a constant stands for each error
 * name that the accounts server answers with (IAMErrorUtil.getErrorCode maps a name to it).
 */
public enum IAMErrorCodes {
    OK("Success"),
    no_user("No signed-in user"),
    user_cancelled("The user cancelled the sign-in"),
    general_error("Sign-in failed"),
    NETWORK_ERROR("The accounts server could not be reached"),
    invalid_code("The code or token was not accepted"),
    invalid_client("The client id or secret was not accepted"),
    access_denied("The user denied the access");

    private final String message;

    IAMErrorCodes(String message) {
        this.message = message;
    }

    /**
     * The code's message.
     */
    public String getDescription() {
        return message;
    }
}
