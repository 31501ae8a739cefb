/*
 * One thread of a ticket as Gson reads it: content and summary, channel, direction, status, sender
 * address and time, all strings, plus the responder as an ASAPUser and any attachments.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketThread {

    @SerializedName("id")
    private String id;

    @SerializedName("content")
    private String content;

    @SerializedName("summary")
    private String summary;

    @SerializedName("channel")
    private String channel;

    @SerializedName("direction")
    private String direction;

    @SerializedName("status")
    private String status;

    @SerializedName("fromEmail")
    private String fromEmail;

    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("responder")
    private ASAPUser responder;

    /**
     * Starts empty, so a thread without the key gives an empty list; hasAttach is a separate flag
     * read from JSON, not computed from this list.
     */
    @SerializedName("attachments")
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();

    /**
     * Primitive flags: a missing isDraft or hasAttach key reads as false.
     */
    @SerializedName("isDraft")
    private boolean isDraft;

    @SerializedName("hasAttach")
    private boolean hasAttach;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public String getChannel() {
        return channel;
    }

    public String getDirection() {
        return direction;
    }

    public String getStatus() {
        return status;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public ASAPUser getResponder() {
        return responder;
    }

    public ArrayList<ASAPAttachment> getAttachments() {
        return attachments;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean hasAttach() {
        return hasAttach;
    }
}
