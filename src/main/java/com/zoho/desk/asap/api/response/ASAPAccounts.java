/*
 * Wraps the JSON "data" array of ASAPAccount items, and the constructor gives it an empty list
 * when the key is absent.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ASAPAccounts {

    @SerializedName("data")
    private final ArrayList<ASAPAccount> data;

    public ASAPAccounts() {
        data = new ArrayList();
    }

    public final ArrayList<ASAPAccount> getData() {
        return data;
    }
}
