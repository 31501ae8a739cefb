/*
 * Downloads one attachment of a community topic by topic id and attachment id. run performs the
 * base setup, stops if that set an exception, and otherwise enqueues downloadTopicAttachment.
 * Response handling is handed to AttachmentDownloadHandler together with the download callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadTopicAttachmentRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String topicId;
    public final String attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public DownloadTopicAttachmentRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String topicId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback callback) {
        // The community repository acts as the enclosing instance of the inner ApiRequest
        // superclass.
        communityRepository.super(params, portalCallback);
        this.topicId = topicId;
        this.attachmentId = attachmentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // This call is sent only when the base setup left no exception.
        DeskBaseAPIRepository.networkInterface.downloadTopicAttachment(topicId, attachmentId, params, authToken).enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(callback));
    }
}
