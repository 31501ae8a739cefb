/*
 * Holds one contact's email, photo URL, id and name as decoded by Gson, exposed through getters
 * only.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPContact {

    @SerializedName("email")
    private final String email;

    @SerializedName("photoUrl")
    private final String photoUrl;

    @SerializedName("id")
    private final String id;

    @SerializedName("name")
    private final String name;

    /**
     * Each field starts as an empty string, so a contact whose JSON lacks a key reports "" instead
     * of null.
     */
    public ASAPContact() {
        email = "";
        photoUrl = "";
        id = "";
        name = "";
    }

    public final String getEmail() {
        return email;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }
}
