package com.zoho.desk.asap.asap_tickets.localdata;

import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity;

import java.util.List;

/** The stored comments of tickets (table TicketComments). */
public abstract class TicketCommentDAO {

    public abstract TicketCommentEntity getTicketComment(String commentId);

    /** A ticket's comments, the last changed first. */
    public abstract List<TicketCommentEntity> getTicketComments(String ticketId);

    /** Inserts the comment, replacing a stored one with its id. */
    public abstract void insertTicketComment(TicketCommentEntity comment);

    public abstract void deleteTicketComments(String ticketId);

    public abstract void deleteTicketComment(String commentId);
}
