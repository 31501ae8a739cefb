package com.zoho.gc.livechat.database;

/**
 * String fields default to empty, so a new entity binds null only if a caller sets a field to
 * null.
 */
public final class ZDGCSessionEntity {
    @tb.b_2("isInitiated")
    public boolean isInitiated;

    @tb.b_2("sessionId")
    public String sessionId = "";

    @tb.b_2("scopeId")
    public String scopeId = "";

    @tb.b_2("appId")
    public String appId = "";

    @tb.b_2("wmsId")
    public String wmsId = "";

    @tb.b_2("type")
    public String type = "";
}
