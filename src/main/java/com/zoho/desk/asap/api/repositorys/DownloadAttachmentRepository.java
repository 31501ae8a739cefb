/*
 * Downloads one attachment of a ticket thread as a queued network request. Unlike the other
 * requests it uses no inline ResponseCallback: result handling is given to
 * DeskBaseAPIRepository.AttachmentDownloadHandler, built around downloadAttachmentCallback. The
 * ticket, thread and attachment ids are sent with params and authToken once super.run() leaves no
 * exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadAttachmentRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId, threadId, attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback downloadAttachmentCallback;

    public DownloadAttachmentRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, String ticketId, String threadId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback downloadAttachmentCallback) {
        deskRepository.super(params, deskCallback);
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.attachmentId = attachmentId;
        this.downloadAttachmentCallback = downloadAttachmentCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.downloadTicketThreadAttachment(ticketId, threadId, attachmentId, params, authToken)
                .enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(downloadAttachmentCallback));
    }
}
