/*
 * Holds one ticket comment as plain fields with getters and setters. It takes its type string from
 * ConversationEntity, so it can sit in a conversation list beside threads.
 */
package com.zoho.desk.asap.asap_tickets.entities;

import com.zoho.desk.asap.api.response.ASAPAttachment;

import java.util.ArrayList;

/** A stored comment of a ticket: table TicketComments. */
public class TicketCommentEntity extends ConversationEntity {
    private String id;
    private String ticketId;
    private String content;
    /**
     * Times are kept as strings exactly as set; nothing here parses or compares them.
     */
    private String commentedTime;
    private String modifiedTime;
    private String commenterId;
    private String commenterName;
    private String commenterPhotoURL;
    /**
     * Defaults to false, so a comment whose flag is never set reads as not public.
     */
    private boolean isPublic;
    /**
     * Starts as an empty list, so a new entity reports no attachments rather than null.
     * getAttachments hands out this same list, so adding to it changes the entity, and
     * setAttachments(null) makes the getter return null.
     */
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCommentedTime() { return commentedTime; }
    public void setCommentedTime(String commentedTime) { this.commentedTime = commentedTime; }
    public String getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(String modifiedTime) { this.modifiedTime = modifiedTime; }
    public String getCommenterId() { return commenterId; }
    public void setCommenterId(String commenterId) { this.commenterId = commenterId; }
    public String getCommenterName() { return commenterName; }
    public void setCommenterName(String commenterName) { this.commenterName = commenterName; }
    public String getCommenterPhotoURL() { return commenterPhotoURL; }
    public void setCommenterPhotoURL(String commenterPhotoURL) { this.commenterPhotoURL = commenterPhotoURL; }
    public boolean isPublic() { return isPublic; }
    public void setPublic(boolean isPublic) { this.isPublic = isPublic; }
    public ArrayList<ASAPAttachment> getAttachments() { return attachments; }
    public void setAttachments(ArrayList<ASAPAttachment> attachments) { this.attachments = attachments; }
}
