/*
 * Maps TicketThreads rows to and from TicketThreadEntity through DaoStatements. The responder and
 * attachments columns hold the Gson JSON that the shared bind step writes for non-primitive
 * values, and isDraft and hasAttach are stored as 1 or 0. isShowing has no column, so threads read
 * from storage start collapsed. Threads are keyed by id, and inserting one with a stored id
 * replaces the whole row, including its ticketId.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.google.gson.reflect.TypeToken;
import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPUser;
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity;

import java.util.ArrayList;
import java.util.List;

/** Hand-written in the shape Room generates for TicketThreadDAO; responder and attachments are kept as JSON. */
public final class TicketThreadDAO_Impl extends TicketThreadDAO {
    private final RoomDatabase database;

    public TicketThreadDAO_Impl(RoomDatabase database) {
        this.database = database;
    }

    private static TicketThreadEntity read(Cursor c) {
        TicketThreadEntity t = new TicketThreadEntity();
        t.setId(DaoStatements.string(c, "id"));
        t.setTicketId(DaoStatements.string(c, "ticketId"));
        t.setContent(DaoStatements.string(c, "content"));
        t.setSummary(DaoStatements.string(c, "summary"));
        t.setChannel(DaoStatements.string(c, "channel"));
        t.setDirection(DaoStatements.string(c, "direction"));
        t.setStatus(DaoStatements.string(c, "status"));
        t.setFromEmail(DaoStatements.string(c, "fromEmail"));
        t.setCreatedTime(DaoStatements.string(c, "createdTime"));
        // A NULL responder column gives a null responder rather than an empty user.
        t.setResponder(DaoStatements.json(c, "responder", ASAPUser.class));
        t.setAttachments(DaoStatements.json(c, "attachments", new TypeToken<ArrayList<ASAPAttachment>>() {}.getType()));
        t.setDraft(DaoStatements.number(c, "isDraft") != 0);
        t.setHasAttach(DaoStatements.number(c, "hasAttach") != 0);
        // type comes from ConversationEntity; insertTicketThread in DeskTicketsDatabase sets it to
        // "thread" before storing.
        t.setType(DaoStatements.string(c, "type"));
        return t;
    }

    @Override
    public TicketThreadEntity getTicketThread(String threadId) {
        List<TicketThreadEntity> found = DaoStatements.query(database, "SELECT * FROM `TicketThreads` WHERE `id` = ?", TicketThreadDAO_Impl::read, threadId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<TicketThreadEntity> getTicketThreads(String ticketId) {
        // Threads are ordered by createdTime compared as text, highest first.
        return DaoStatements.query(database, "SELECT * FROM `TicketThreads` WHERE `ticketId` = ? ORDER BY `createdTime` DESC", TicketThreadDAO_Impl::read, ticketId);
    }

    @Override
    public void insertTicketThread(TicketThreadEntity t) {
        DaoStatements.execute(database, "INSERT OR REPLACE INTO `TicketThreads` (`id`,`ticketId`,`content`,`summary`,`channel`,`direction`,`status`,`fromEmail`,`createdTime`,`responder`,`attachments`,`isDraft`,`hasAttach`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                t.getId(), t.getTicketId(), t.getContent(), t.getSummary(), t.getChannel(), t.getDirection(), t.getStatus(), t.getFromEmail(),
                t.getCreatedTime(), t.getResponder(), t.getAttachments(), t.isDraft(), t.hasAttach(), t.getType());
    }

    @Override
    public void deleteTicketThreads(String ticketId) {
        // saveConversation calls this for page 1 inside its own transaction, so the transaction
        // opened by execute() is nested and the delete commits only when the outer one does.
        DaoStatements.execute(database, "DELETE FROM `TicketThreads` WHERE `ticketId` = ?", ticketId);
    }
}
