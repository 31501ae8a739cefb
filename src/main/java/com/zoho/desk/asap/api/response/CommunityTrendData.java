package com.zoho.desk.asap.api.response;

import tb.b_2;

/**
 * One count for one date. Both are Strings and null until set.
 */
public final class CommunityTrendData {

    @b_2("count")
    private String count;

    @b_2("date")
    private String date;

    public final String getCount() {
        return count;
    }

    public final String getDate() {
        return date;
    }

    public final void setCount(String count) {
        this.count = count;
    }

    public final void setDate(String date) {
        this.date = date;
    }
}
