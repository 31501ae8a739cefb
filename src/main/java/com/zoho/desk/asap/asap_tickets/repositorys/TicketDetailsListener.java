/*
 * Adapts the portal's ticket-details callback to two Kotlin functions, sending a downloaded ticket
 * to onSuccess and failures to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TicketDetailsListener implements ZDPortalCallback.TicketDetailsCallback {

    public final Function1<ZDPortalException, Unit> onError;
    public final Function1<Ticket, Unit> onSuccess;

    public TicketDetailsListener(Function1<? super ZDPortalException, Unit> onError, Function1<? super Ticket, Unit> onSuccess) {
        this.onError = (Function1<ZDPortalException, Unit>) onError;
        this.onSuccess = (Function1<Ticket, Unit>) onSuccess;
    }

    @Override
    public void onTicketDetailsCallback(Ticket ticket) {
        // A null ticket calls onError with null rather than an exception, so the error function
        // must accept a null argument and has no exception to inspect in this case.
        if (ticket == null) {
            onError.invoke(null);
        } else {
            onSuccess.invoke(ticket);
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        onError.invoke(exception);
    }
}
