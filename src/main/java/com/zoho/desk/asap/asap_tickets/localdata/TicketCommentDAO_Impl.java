/*
 * Maps TicketComments rows to and from TicketCommentEntity through DaoStatements. Every write and
 * read names the same eleven columns. isPublic is kept as 1 or 0, and the attachment list is kept
 * as Gson JSON, which the shared bind step produces because a list is neither a string, a number
 * nor a boolean. Inserting a comment whose id is already stored replaces that row, so repeated
 * pages keep one copy per id.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.google.gson.reflect.TypeToken;
import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity;

import java.util.ArrayList;
import java.util.List;

/** Hand-written in the shape Room generates for TicketCommentDAO; attachments are kept as JSON. */
public final class TicketCommentDAO_Impl extends TicketCommentDAO {
    private final RoomDatabase database;

    public TicketCommentDAO_Impl(RoomDatabase database) {
        this.database = database;
    }

    private static TicketCommentEntity read(Cursor c) {
        TicketCommentEntity t = new TicketCommentEntity();
        t.setId(DaoStatements.string(c, "id"));
        t.setTicketId(DaoStatements.string(c, "ticketId"));
        t.setContent(DaoStatements.string(c, "content"));
        t.setCommentedTime(DaoStatements.string(c, "commentedTime"));
        t.setModifiedTime(DaoStatements.string(c, "modifiedTime"));
        t.setCommenterId(DaoStatements.string(c, "commenterId"));
        t.setCommenterName(DaoStatements.string(c, "commenterName"));
        t.setCommenterPhotoURL(DaoStatements.string(c, "commenterPhotoURL"));
        t.setPublic(DaoStatements.number(c, "isPublic") != 0);
        // The TypeToken keeps the element type, so Gson builds ASAPAttachment objects rather than
        // maps; a NULL column gives a null list.
        t.setAttachments(DaoStatements.json(c, "attachments", new TypeToken<ArrayList<ASAPAttachment>>() {}.getType()));
        t.setType(DaoStatements.string(c, "type"));
        return t;
    }

    @Override
    public TicketCommentEntity getTicketComment(String commentId) {
        List<TicketCommentEntity> found = DaoStatements.query(database, "SELECT * FROM `TicketComments` WHERE `id` = ?", TicketCommentDAO_Impl::read, commentId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<TicketCommentEntity> getTicketComments(String ticketId) {
        // A comment whose modifiedTime is NULL or empty sorts by its commentedTime: with
        // modifiedTime '' and commentedTime T, the sort key is T. The times are compared as text.
        return DaoStatements.query(database, "SELECT * FROM `TicketComments` WHERE `ticketId` = ? ORDER BY COALESCE(NULLIF(`modifiedTime`, ''), `commentedTime`) DESC",
                TicketCommentDAO_Impl::read, ticketId);
    }

    @Override
    public void insertTicketComment(TicketCommentEntity t) {
        DaoStatements.execute(database, "INSERT OR REPLACE INTO `TicketComments` (`id`,`ticketId`,`content`,`commentedTime`,`modifiedTime`,`commenterId`,`commenterName`,`commenterPhotoURL`,`isPublic`,`attachments`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                t.getId(), t.getTicketId(), t.getContent(), t.getCommentedTime(), t.getModifiedTime(), t.getCommenterId(), t.getCommenterName(),
                t.getCommenterPhotoURL(), t.isPublic(), t.getAttachments(), t.getType());
    }

    @Override
    public void deleteTicketComments(String ticketId) {
        // Called by saveConversation before it stores a ticket's first page; a null ticketId
        // matches no row, because = is never true for NULL.
        DaoStatements.execute(database, "DELETE FROM `TicketComments` WHERE `ticketId` = ?", ticketId);
    }

    @Override
    public void deleteTicketComment(String commentId) {
        DaoStatements.execute(database, "DELETE FROM `TicketComments` WHERE `id` = ?", commentId);
    }
}
