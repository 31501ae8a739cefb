/*
 * A user as embedded in topics, comments and articles: id, display name, photo address and an
 * optional label object. Each field is null when its key is absent.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class ASAPUser {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("photoURL")
    private String photoURL;

    @SerializedName("label")
    private ASAPUserLabel label;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public ASAPUserLabel getLabel() {
        return label;
    }
}
