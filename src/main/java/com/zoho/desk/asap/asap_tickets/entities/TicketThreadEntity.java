/*
 * Holds one reply of a ticket as TicketThreads stores it and as the conversation screens show it;
 * the type tag comes from ConversationEntity. TicketThreadDAO_Impl writes every field here except
 * isShowing into a column and reads them back, so isShowing is false on each entity read from
 * storage. DeskTicketsDatabase also fills these fields through a Gson round trip, which matches
 * JSON keys to these field names, so renaming a field changes what gets copied.
 */
package com.zoho.desk.asap.asap_tickets.entities;

import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPUser;

import java.util.ArrayList;

/** A stored thread (reply) of a ticket: table TicketThreads. isShowing: its content is expanded. */
public class TicketThreadEntity extends ConversationEntity {
    private String id;
    private String ticketId;
    private String content;
    private String summary;
    private String channel;
    private String direction;
    private String status;
    private String fromEmail;
    private String createdTime;
    /**
     * Stored as Gson JSON in the responder column and parsed back as ASAPUser; a NULL column gives
     * null.
     */
    private ASAPUser responder;
    /**
     * Starts as an empty list, but a setter call or a read of a NULL attachments column replaces
     * it with null, so callers cannot rely on it being non-null.
     */
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();
    private boolean isDraft;
    private boolean hasAttach;
    private boolean isShowing;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getFromEmail() { return fromEmail; }
    public void setFromEmail(String fromEmail) { this.fromEmail = fromEmail; }
    public String getCreatedTime() { return createdTime; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
    public ASAPUser getResponder() { return responder; }
    public void setResponder(ASAPUser responder) { this.responder = responder; }
    public ArrayList<ASAPAttachment> getAttachments() { return attachments; }
    public void setAttachments(ArrayList<ASAPAttachment> attachments) { this.attachments = attachments; }
    public boolean isDraft() { return isDraft; }
    public void setDraft(boolean draft) { isDraft = draft; }
    public boolean hasAttach() { return hasAttach; }
    public void setHasAttach(boolean hasAttach) { this.hasAttach = hasAttach; }
    public boolean isShowing() { return isShowing; }
    public void setShowing(boolean showing) { isShowing = showing; }
}
