/*
 * Holds nine independent on/off flags, each with a getter and a setter. No setter checks or
 * changes another flag, so turning off replies leaves comments, edits and deletes as they were.
 */
package com.zoho.desk.asap.asap_tickets;

/**
 * What the host allows on the ticket screens (ZDPortalTickets.setConfiguration); everything is
 * allowed until the host turns it off.
 */
public class ZDPTicketConfiguration {
    /**
     * These are plain fields with no synchronization; a later setter call simply overwrites an
     * earlier one.
     */
    private boolean ticketPropertiesAllowed = true;
    private boolean replyAllowed = true;
    private boolean commentAllowed = true;
    private boolean commentEditAllowed = true;
    /**
     * commentEditAllowed and commentDeleteAllowed are held apart from commentAllowed, and nothing
     * here makes one depend on another.
     */
    private boolean commentDeleteAllowed = true;
    private boolean ticketUpdateAllowed = true;
    private boolean ticketChannelAllowed = true;
    private boolean happinessThreadAllowed = true;
    private boolean addTicketAllowed = true;

    /**
     * Getters return the field as last set. Passing false and then true restores an ability, since
     * nothing records that it was ever turned off.
     */
    public boolean isTicketPropertiesAllowed() { return ticketPropertiesAllowed; }
    public void setTicketPropertiesAllowed(boolean allowed) { ticketPropertiesAllowed = allowed; }
    public boolean isReplyAllowed() { return replyAllowed; }
    public void setReplyAllowed(boolean allowed) { replyAllowed = allowed; }
    public boolean isCommentAllowed() { return commentAllowed; }
    public void setCommentAllowed(boolean allowed) { commentAllowed = allowed; }
    public boolean isCommentEditAllowed() { return commentEditAllowed; }
    public void setCommentEditAllowed(boolean allowed) { commentEditAllowed = allowed; }
    public boolean isCommentDeleteAllowed() { return commentDeleteAllowed; }
    public void setCommentDeleteAllowed(boolean allowed) { commentDeleteAllowed = allowed; }
    public boolean isTicketUpdateAllowed() { return ticketUpdateAllowed; }
    public void setTicketUpdateAllowed(boolean allowed) { ticketUpdateAllowed = allowed; }
    public boolean isTicketChannelAllowed() { return ticketChannelAllowed; }
    public void setTicketChannelAllowed(boolean allowed) { ticketChannelAllowed = allowed; }
    public boolean isHappinessThreadAllowed() { return happinessThreadAllowed; }
    public void setHappinessThreadAllowed(boolean allowed) { happinessThreadAllowed = allowed; }
    public boolean isAddTicketAllowed() { return addTicketAllowed; }
    public void setAddTicketAllowed(boolean allowed) { addTicketAllowed = allowed; }
}
