/*
 * Fetches the attachment list of a knowledge base article as a queued network request. The
 * constructor keeps the article id, attachmentParentId and callback, and run sends them with the
 * inherited params and authToken through the shared networkInterface. Errors go to onException and
 * the result to onAttachmentsDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticleAttachmentsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String attachmentParentId;
    public final ZDPortalCallback.AttachmentsCallback attachmentsCallback;

    public ArticleAttachmentsRepository(DeskBaseAPIRepository portalRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String articleId, String attachmentParentId, ZDPortalCallback.AttachmentsCallback callback) {
        portalRepository.super(params, portalCallback);
        this.articleId = articleId;
        this.attachmentParentId = attachmentParentId;
        this.attachmentsCallback = callback;
    }

    @Override
    public final void run() {
        super.run();
        // A non-null exception left after super.run() stops here, so no request is sent and
        // attachmentsCallback hears nothing from this method.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getArticleAttachments(articleId, attachmentParentId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        attachmentsCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // The cast throws ClassCastException if the response is not an
                        // ASAPAttachmentsList.
                        ASAPAttachmentsList attachmentsList = (ASAPAttachmentsList) response;
                        attachmentsCallback.onAttachmentsDownloaded(attachmentsList);
                    }
                });
    }
}
