/*
 * Downloads one ticket attachment identified by ticket id and attachment id. Unlike the JSON tasks
 * it does not use a ResponseCallback; the queued call is handled by
 * DeskBaseAPIRepository.AttachmentDownloadHandler, which is given downloadCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadTicketAttachmentTask extends DeskBaseAPIRepository.ApiRequest {

    public final String ticketId;
    public final String attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback downloadCallback;

    public DownloadTicketAttachmentTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mTicketId, String mAttachmentId, ZDPortalCallback.DownloadAttachmentCallback mDownloadCallback) {
        mRepository.super(mParams, mCallback);
        ticketId = mTicketId;
        attachmentId = mAttachmentId;
        downloadCallback = mDownloadCallback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception ends the task before any download starts.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.downloadTicketAttachment(ticketId, attachmentId, params, authToken).enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(downloadCallback));
    }

}
