/*
 * Wraps the JSON "data" array of ASAPContact items, and the constructor gives it an empty list
 * when the key is absent.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ASAPContacts {

    @SerializedName("data")
    private final ArrayList<ASAPContact> data;

    public ASAPContacts() {
        data = new ArrayList();
    }

    public final ArrayList<ASAPContact> getData() {
        return data;
    }
}
