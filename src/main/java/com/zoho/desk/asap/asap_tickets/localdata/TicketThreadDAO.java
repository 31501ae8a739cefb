package com.zoho.desk.asap.asap_tickets.localdata;

import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity;

import java.util.List;

/** The stored threads of tickets (table TicketThreads). */
public abstract class TicketThreadDAO {

    public abstract TicketThreadEntity getTicketThread(String threadId);

    /** A ticket's threads, newest first. */
    public abstract List<TicketThreadEntity> getTicketThreads(String ticketId);

    /** Inserts the thread, replacing a stored one with its id. */
    public abstract void insertTicketThread(TicketThreadEntity thread);

    public abstract void deleteTicketThreads(String ticketId);
}
