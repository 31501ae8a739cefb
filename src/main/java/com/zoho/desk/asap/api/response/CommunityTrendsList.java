/*
 * Wraps a single CommunityTrend object under the JSON "data" key, and that object stays null when
 * the key is absent.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class CommunityTrendsList {

    @SerializedName("data")
    private CommunityTrend data;

    public final CommunityTrend getData() {
        return data;
    }

    public final void setData(CommunityTrend data) {
        this.data = data;

    }
}
