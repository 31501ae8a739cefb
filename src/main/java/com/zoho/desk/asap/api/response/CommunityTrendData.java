/*
 * Holds one trend sample as two strings, a count and a date, taken unparsed from the JSON keys of
 * the same names.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class CommunityTrendData {

    @SerializedName("count")
    private String count;

    @SerializedName("date")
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
