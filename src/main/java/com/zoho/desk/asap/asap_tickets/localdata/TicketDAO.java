/*
 * Reads and replaces locally cached tickets filtered by status, type and, optionally, department
 * and account. The checkCondition methods build parameterized SQL from a fixed base clause plus
 * getCondition's extra filters, then pass it to abstract raw-query methods that a subclass
 * supplies.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import androidx.annotation.Keep;

import com.zoho.desk.asap.asap_tickets.entities.TicketEntity;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class TicketDAO {

    public abstract List<TicketEntity> getTicketsWithRawQuery(SimpleSQLiteQuery supportSQLiteQuery);

    public abstract int deleteTicketsWithRawQuery(SimpleSQLiteQuery supportSQLiteQuery);

    public abstract void insertTicketsList(List<TicketEntity> ticketEntities);

    // Appends the optional department and account filters, collecting their values as bind arguments.
    private String getCondition(String deptId, String accId, List<Object> args) {
        // Placeholders and bind values are added in the same order, department before account, and
        // that order must match the '?' order in the final query. For deptId "7" and accId null,
        // the result is " AND departmentId=?" and args gains "7". A department of "101" or an
        // account of "201" (case-insensitive) adds no filter.
        String condition = "";
        if (deptId != null && !"101".equalsIgnoreCase(deptId)) {
            condition = " AND departmentId=?";
            args.add(deptId);
        }
        if (accId == null || "201".equalsIgnoreCase(accId)) {
            return condition;
        }
        args.add(accId);
        return condition + " AND accountId=?";
    }

    public void checkConditionAndDeleteTickets(String filterStatus, String filterType, String departmentId, String accId) {
        List<Object> args = new ArrayList<>();
        // String.valueOf turns a null status or type into the text "null", so such a call binds
        // that string rather than SQL NULL.
        args.add(String.valueOf(filterStatus));
        args.add(String.valueOf(filterType));
        String query = "DELETE FROM DeskTickets WHERE filterStatus=? AND filterType=?" + getCondition(departmentId, accId, args);
        deleteTicketsWithRawQuery(new SimpleSQLiteQuery(query, args.toArray()));
    }

    public List<TicketEntity> checkConditionAndGetTickets(String filterStatus, String filterType, String departmentId, String accId) {
        List<Object> args = new ArrayList<>();
        args.add(String.valueOf(filterStatus));
        args.add(String.valueOf(filterType));
        String query = "SELECT * from DeskTickets WHERE filterStatus=? AND filterType=?" + getCondition(departmentId, accId, args);
        return getTicketsWithRawQuery(new SimpleSQLiteQuery(query + " ORDER BY _id", args.toArray()));
    }

    public abstract List<TicketEntity> getTickets(String filterStatus, String filterType);

    public abstract List<TicketEntity> getTickets(String filterStatus, String filterType, String departmentId);

    public abstract TicketEntity getTicket(long ticketId);

    public abstract void deleteTicketsList();

    public abstract void deleteTicketsList(String filterStatus, String filterType);

    public abstract void deleteTicketsList(String filterStatus, String filterType, String departmentId);

    public abstract void updateTicket(TicketEntity ticketEntity);

    public void ticketsSync(List<TicketEntity> ticketEntities, String status, String type, String departmentId, String accId) {
        // Deleting with the same filters first means the inserted list replaces the cached rows
        // for this filter set instead of adding to them.
        checkConditionAndDeleteTickets(status, type, departmentId, accId);
        insertTicketsList(ticketEntities);
    }
}
