package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The user profile carried inside DeskUserProfileWrapper: id, name and email address, each null
 * when its key is missing.
 */
public class DeskUserProfile {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("emailId")
    private String emailId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmailId() {
        return emailId;
    }
}
