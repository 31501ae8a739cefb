/*
 * Holds a ticket's resolution as its content text, the user who last changed it and the
 * modification time. Each is bound to the matching JSON key and has a getter and setter.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class TicketResolution {

    @SerializedName("content")
    private String content;

    @SerializedName("modifiedBy")
    private ASAPUser modifiedBy;

    @SerializedName("modifiedTime")
    private String modifiedTime;

    public final String getContent() {
        return content;
    }

    public final ASAPUser getModifiedBy() {
        return modifiedBy;
    }

    public final String getModifiedTime() {
        return modifiedTime;
    }

    public final void setContent(String content) {
        this.content = content;

    }

    public final void setModifiedBy(ASAPUser modifiedBy) {
        this.modifiedBy = modifiedBy;

    }

    public final void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
