package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A badge parsed by Gson: its id, its display name and the address of its icon image, each null
 * when the response omits it.
 */
public class ASAPBadge {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("iconUrl")
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
