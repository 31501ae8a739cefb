/*
 * Stores ticket lists in DeskTickets, each row tagged with the filterStatus and filterType it was
 * fetched under, and the getters and deletes can also narrow by departmentId. Several filtered
 * lists therefore share one table. Inserts leave _id to SQLite's AUTOINCREMENT and the list reads
 * sort by it, so a list comes back in the order it was inserted. COLUMNS and values() must name
 * the same fifteen fields in the same order, since both the INSERT and the UPDATE bind by
 * position; _id is left out of both and is only matched in updateTicket.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.asap.asap_tickets.entities.TicketEntity;

import java.util.List;

/** Hand-written in the shape Room generates for TicketDAO; updateTicket matches the row by _id. */
public final class TicketDAO_Impl extends TicketDAO {
    private static final String COLUMNS = "`id`,`ticketNumber`,`subject`,`status`,`priority`,`channel`,`departmentId`,`accountId`,`createdTime`,`dueDate`,`threadCount`,`creatorName`,`assigneePhotoURL`,`filterStatus`,`filterType`";
    private final RoomDatabase database;

    public TicketDAO_Impl(RoomDatabase database) {
        this.database = database;
    }

    private static Object[] values(TicketEntity t) {
        return new Object[]{t.getId(), t.getTicketNumber(), t.getSubject(), t.getStatus(), t.getPriority(), t.getChannel(), t.getDepartmentId(),
                t.getAccountId(), t.getCreatedTime(), t.getDueDate(), t.getThreadCount(), t.getCreatorName(), t.getAssigneePhotoURL(),
                t.getFilterStatus(), t.getFilterType()};
    }

    private static TicketEntity read(Cursor c) {
        TicketEntity t = new TicketEntity();
        t.set_id(DaoStatements.number(c, "_id"));
        t.setId(DaoStatements.string(c, "id"));
        t.setTicketNumber(DaoStatements.string(c, "ticketNumber"));
        t.setSubject(DaoStatements.string(c, "subject"));
        t.setStatus(DaoStatements.string(c, "status"));
        t.setPriority(DaoStatements.string(c, "priority"));
        t.setChannel(DaoStatements.string(c, "channel"));
        t.setDepartmentId(DaoStatements.string(c, "departmentId"));
        t.setAccountId(DaoStatements.string(c, "accountId"));
        t.setCreatedTime(DaoStatements.string(c, "createdTime"));
        t.setDueDate(DaoStatements.string(c, "dueDate"));
        t.setThreadCount(DaoStatements.string(c, "threadCount"));
        t.setCreatorName(DaoStatements.string(c, "creatorName"));
        t.setAssigneePhotoURL(DaoStatements.string(c, "assigneePhotoURL"));
        t.setFilterStatus(DaoStatements.string(c, "filterStatus"));
        t.setFilterType(DaoStatements.string(c, "filterType"));
        return t;
    }

    @Override
    public List<TicketEntity> getTicketsWithRawQuery(SimpleSQLiteQuery query) {
        // The caller supplies the whole SELECT and its bindings; its rows must still carry every
        // column read() looks up, or getColumnIndexOrThrow throws.
        return DaoStatements.query(database, query, TicketDAO_Impl::read);
    }

    @Override
    public int deleteTicketsWithRawQuery(SimpleSQLiteQuery query) {
        // The caller's SQL is compiled and its own arguments are bound onto it; the result is the
        // number of rows removed.
        final SupportSQLiteStatement _stmt = database.compileStatement(query.getSql());
        try {
            query.bindTo(_stmt);
            return DaoStatements.execute(database, _stmt, false);
        } finally {
            DaoStatements.close(_stmt);
        }
    }

    @Override
    public void insertTicketsList(List<TicketEntity> tickets) {
        for (TicketEntity t : tickets) {
            // Each ticket is its own statement and transaction, so a failure partway through
            // leaves the earlier tickets stored.
            DaoStatements.execute(database, "INSERT INTO `DeskTickets` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values(t));
        }
    }

    @Override
    public List<TicketEntity> getTickets(String filterStatus, String filterType) {
        // A null filter binds NULL, and = NULL matches nothing, so rows stored with a null
        // filterStatus or filterType are never returned here.
        return DaoStatements.query(database, "SELECT * FROM `DeskTickets` WHERE `filterStatus` = ? AND `filterType` = ? ORDER BY `_id`", TicketDAO_Impl::read, filterStatus, filterType);
    }

    @Override
    public List<TicketEntity> getTickets(String filterStatus, String filterType, String departmentId) {
        return DaoStatements.query(database, "SELECT * FROM `DeskTickets` WHERE `filterStatus` = ? AND `filterType` = ? AND `departmentId` = ? ORDER BY `_id`", TicketDAO_Impl::read, filterStatus, filterType, departmentId);
    }

    @Override
    public TicketEntity getTicket(long ticketId) {
        // The id column is text, so the number is bound as its decimal string. The same ticket can
        // sit in several filtered lists, and LIMIT 1 keeps just one of those rows.
        List<TicketEntity> found = DaoStatements.query(database, "SELECT * FROM `DeskTickets` WHERE `id` = ? LIMIT 1", TicketDAO_Impl::read, String.valueOf(ticketId));
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void deleteTicketsList() {
        DaoStatements.execute(database, "DELETE FROM `DeskTickets`");
    }

    @Override
    public void deleteTicketsList(String filterStatus, String filterType) {
        DaoStatements.execute(database, "DELETE FROM `DeskTickets` WHERE `filterStatus` = ? AND `filterType` = ?", filterStatus, filterType);
    }

    @Override
    public void deleteTicketsList(String filterStatus, String filterType, String departmentId) {
        DaoStatements.execute(database, "DELETE FROM `DeskTickets` WHERE `filterStatus` = ? AND `filterType` = ? AND `departmentId` = ?", filterStatus, filterType, departmentId);
    }

    @Override
    public void updateTicket(TicketEntity ticket) {
        Object[] values = values(ticket);
        Object[] args = java.util.Arrays.copyOf(values, values.length + 1);
        args[values.length] = ticket.get_id();
        // Replacing each backtick-comma turns the column list into assignments, so
        // `id`,`ticketNumber` becomes `id` = ?,`ticketNumber`, and the appended ' = ?' covers the
        // last column. That gives fifteen placeholders plus the _id one, which is filled from the
        // extra slot of args.
        DaoStatements.execute(database, "UPDATE `DeskTickets` SET " + COLUMNS.replace("`,", "` = ?,") + " = ? WHERE `_id` = ?", args);
    }
}
