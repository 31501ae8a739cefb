/*
 * Lists the attachments of a ticket. After the inherited run leaves no exception, it queues
 * getTicketAttachments for ticketId with params and the auth token, and passes the
 * ASAPAttachmentsList or the failure to attachmentsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketAttachmentsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final ZDPortalCallback.AttachmentsCallback attachmentsCallback;

    public TicketAttachmentsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String ticketId, ZDPortalCallback.AttachmentsCallback attachmentsCallback) {
        // Hands params and the generic callback to ApiRequest through the enclosing repository;
        // only ticketId and the attachments callback are kept here.
        repository.super(params, callback);
        this.ticketId = ticketId;
        this.attachmentsCallback = attachmentsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketAttachments(ticketId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                attachmentsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // The untyped success payload is cast to ASAPAttachmentsList; a different type
                // throws ClassCastException instead of going to onException.
                ASAPAttachmentsList attachmentsList = (ASAPAttachmentsList) obj;
                attachmentsCallback.onAttachmentsDownloaded(attachmentsList);
            }
        });
    }
}
