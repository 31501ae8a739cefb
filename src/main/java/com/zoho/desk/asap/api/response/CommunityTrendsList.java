package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class CommunityTrendsList {

    /**
     * Holds a single CommunityTrend, not a list, and is null until set.
     */
    @b_2("data")
    private CommunityTrend data;

    public final CommunityTrend getData() {
        return data;
    }

    public final void setData(CommunityTrend data) {
        this.data = data;

    }
}
