/*
 * Downloads an attachment that belongs to a ticket comment. run does the base setup, stops if that
 * left an exception, and then enqueues downloadTicketCommentAttachment with the ticket, comment
 * and attachment ids. The shared AttachmentDownloadHandler turns the response into calls on the
 * download callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadTicketCommentAttachmentRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String ticketId;
    public final String commentId;
    public final String attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public DownloadTicketCommentAttachmentRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String ticketId, String commentId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback callback) {
        // The desk repository supplies the enclosing instance for the inner ApiRequest
        // constructor.
        deskRepository.super(params, portalCallback);
        this.ticketId = ticketId;
        this.commentId = commentId;
        this.attachmentId = attachmentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // The handler is created per request and given this request's callback, so concurrent
        // downloads report separately.
        DeskBaseAPIRepository.networkInterface.downloadTicketCommentAttachment(ticketId, commentId, attachmentId, params, authToken).enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(callback));
    }
}
