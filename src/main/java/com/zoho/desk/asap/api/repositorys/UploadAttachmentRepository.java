/*
 * Uploads a file as an attachment and delivers the upload result to an upload callback. It builds
 * on AttachmentUploadRequest, which receives the file in its constructor. run does the base setup,
 * stops if that set an exception, and otherwise enqueues uploadAttachment with the inherited
 * uploadTask, params and auth token. Errors reach onException, and the parsed
 * ASAPAttachmentUploadResponse reaches onAttachmentUploaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.io.File;
import java.util.HashMap;

/**
 * This class extends AttachmentUploadRequest rather than ApiRequest, so the file to send is held
 * by the base class.
 */
public final class UploadAttachmentRepository extends DeskBaseAPIRepository.AttachmentUploadRequest {
    public final ZDPortalCallback.UploadAttachmentCallback callback;


    /**
     * The constructor takes two upload callbacks: portalCallback goes to the base class, while
     * results from run are reported only to the callback stored here.
     */
    public UploadAttachmentRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback.UploadAttachmentCallback portalCallback, File uploadTask, ZDPortalCallback.UploadAttachmentCallback callback) {
        deskRepository.super(params, portalCallback, uploadTask);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // If the base setup recorded an exception, the upload is never started.
        if (exception != null) return;
        // uploadTask is the file that was passed to the base constructor.
        DeskBaseAPIRepository.networkInterface.uploadAttachment(uploadTask, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                ASAPAttachmentUploadResponse attachmentUploadResponse = (ASAPAttachmentUploadResponse) response;
                callback.onAttachmentUploaded(attachmentUploadResponse);
            }
        });
    }
}
