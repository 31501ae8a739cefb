package com.zoho.desk.asap.asap_tickets.entities;

/** An entry of a ticket's conversation: a thread ("thread") or a comment ("comment"). */
public abstract class ConversationEntity {
    private String type;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
