package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * What POST me answers: the user's profile, or a message when the user is not known.
 */
public class DeskUserProfileWrapper {

    @SerializedName("userDetails")
    private DeskUserProfile userDetails;

    @SerializedName("message")
    private String message;

    public DeskUserProfile getUserDetails() {
        return userDetails;
    }

    public String getMessage() {
        return message;
    }
}
