package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The outer object whose preferences key holds HCPrefPreferences; preferences is null when that
 * key is absent.
 */
public class HCPreferences {

    @SerializedName("preferences")
    private HCPrefPreferences preferences;

    public HCPrefPreferences getPreferences() {
        return preferences;
    }
}
