package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A gamification level, of which Gson reads only the name.
 */
public class ASAPGamificationLevel {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
