package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One locale offered by the portal: its locale string and a readable name, both filled from JSON
 * by Gson.
 */
public class ASAPLocale {

    @SerializedName("locale")
    private String locale;

    @SerializedName("name")
    private String name;

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }
}
