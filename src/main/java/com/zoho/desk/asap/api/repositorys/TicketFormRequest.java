/*
 * Retrieves the ticket form for a department. Once the inherited run sets no exception, it queues
 * getTicketForm and sends the TicketForm or the failure to ticketFormCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketFormRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String departmentId;
    public final ZDPortalCallback.TicketFormCallback ticketFormCallback;

    public TicketFormRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String departmentId, ZDPortalCallback.TicketFormCallback ticketFormCallback) {
        repository.super(params, callback);
        this.departmentId = departmentId;
        this.ticketFormCallback = ticketFormCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Returning here leaves ticketFormCallback uncalled when the inherited run recorded an
        // exception, and no form request is sent.
        if (exception != null) {
            return;
        }
        // departmentId is passed last, after params and the auth token, unlike the id-first order
        // of requests such as TicketAttachmentsRequest; swapping the string arguments would still
        // compile.
        DeskBaseAPIRepository.networkInterface.getTicketForm(params, authToken, departmentId).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                ticketFormCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                TicketForm ticketForm = (TicketForm) obj;
                ticketFormCallback.onTicketFormDownloaded(ticketForm);
            }
        });
    }
}
