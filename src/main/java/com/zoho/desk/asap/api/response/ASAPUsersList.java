/*
 * Wraps the JSON "data" array of ASAPUser items, and the constructor gives it an empty list when
 * the key is absent.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ASAPUsersList {

    @SerializedName("data")
    private final ArrayList<ASAPUser> data;

    public ASAPUsersList() {
        data = new ArrayList();
    }

    public final ArrayList<ASAPUser> getData() {
        return data;
    }
}
