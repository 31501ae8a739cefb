/*
 * Chat session record used both as a zd_gc_sessions row and as JSON via SerializedName. The text
 * fields start as empty strings, not null.
 */
package com.zoho.gc.livechat.database;

import com.google.gson.annotations.SerializedName;

public final class ZDGCSessionEntity {
    @SerializedName("isInitiated")
    public boolean isInitiated;

    @SerializedName("sessionId")
    public String sessionId = "";

    @SerializedName("scopeId")
    public String scopeId = "";

    @SerializedName("appId")
    public String appId = "";

    @SerializedName("wmsId")
    public String wmsId = "";

    @SerializedName("type")
    public String type = "";
}
