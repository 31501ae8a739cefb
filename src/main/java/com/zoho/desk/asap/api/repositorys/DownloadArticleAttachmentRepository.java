/*
 * Downloads one attachment of a knowledge base article. run performs the base setup, returns if
 * that set an exception, and then enqueues downloadArticleAttachment. All response handling,
 * success and failure alike, is delegated to DeskBaseAPIRepository.AttachmentDownloadHandler,
 * which is given the download callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadArticleAttachmentRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String articleId;
    public final String attachmentId;
    public final String extra;
    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public DownloadArticleAttachmentRepository(DeskBaseAPIRepository knowledgeBaseRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String articleId, String attachmentId, String extra, ZDPortalCallback.DownloadAttachmentCallback callback) {
        // The repository instance is the enclosing instance required by the inner ApiRequest
        // superclass.
        knowledgeBaseRepository.super(params, portalCallback);
        this.articleId = articleId;
        this.attachmentId = attachmentId;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // If the base setup recorded an exception, no download is started.
        if (exception != null) return;
        // The extra value is passed straight through to the network call, between the attachment
        // id and the params.
        DeskBaseAPIRepository.networkInterface.downloadArticleAttachment(articleId, attachmentId, extra, params, authToken).enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(callback));
    }
}
