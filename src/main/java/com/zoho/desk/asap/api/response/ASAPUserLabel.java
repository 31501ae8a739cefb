package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The label a community user carries, with its colours.
 */
public class ASAPUserLabel {

    @SerializedName("name")
    private String name;

    @SerializedName("preferences")
    private ASAPUserLabelPref preferences;

    public String getName() {
        return name;
    }

    public ASAPUserLabelPref getPreferences() {
        return preferences;
    }
}
