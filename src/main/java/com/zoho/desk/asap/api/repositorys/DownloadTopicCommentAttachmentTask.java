/*
 * Downloads an attachment of a community topic comment, addressed by topic, comment and attachment
 * ids in that order. run stops if the inherited run left an exception. Otherwise the call is
 * queued with DeskBaseAPIRepository.AttachmentDownloadHandler wrapping downloadCallback, so the
 * download result reaches that callback through the handler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DownloadTopicCommentAttachmentTask extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final String commentId;
    public final String attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback downloadCallback;

    public DownloadTopicCommentAttachmentTask(DeskBaseAPIRepository portalRepository, HashMap mParams, ZDPortalCallback mCallback,
                                       String mTopicId, String mCommentId, String mAttachmentId, ZDPortalCallback.DownloadAttachmentCallback mDownloadCallback) {
        portalRepository.super(mParams, mCallback);
        topicId = mTopicId;
        commentId = mCommentId;
        attachmentId = mAttachmentId;
        downloadCallback = mDownloadCallback;
    }

    @Override
    public void run() {
        super.run();
        // No download is queued on this path.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.downloadTopicCommentAttachment(topicId, commentId, attachmentId, params, authToken)
                .enqueue(new DeskBaseAPIRepository.AttachmentDownloadHandler(downloadCallback));
    }

}
