/*
 * A comment on a ticket as Gson reads it: content, times and commenter details as strings, whether
 * it is public, and its attachments.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketComment {

    @SerializedName("id")
    private String id;

    @SerializedName("content")
    private String content;

    @SerializedName("commentedTime")
    private String commentedTime;

    @SerializedName("modifiedTime")
    private String modifiedTime;

    @SerializedName("commenterId")
    private String commenterId;

    @SerializedName("commenterName")
    private String commenterName;

    @SerializedName("commenterPhotoURL")
    private String commenterPhotoURL;

    /**
     * Primitive, so a comment without an "isPublic" key reads as not public; isPublic() returns
     * this value.
     */
    @SerializedName("isPublic")
    private boolean isPublic;

    /**
     * Starts empty, so a comment without attachments gives an empty list rather than null.
     */
    @SerializedName("attachments")
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCommentedTime() {
        return commentedTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public String getCommenterPhotoURL() {
        return commenterPhotoURL;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public ArrayList<ASAPAttachment> getAttachments() {
        return attachments;
    }
}
