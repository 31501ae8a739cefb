/*
 * Uploads a file as a community attachment. The class extends AttachmentUploadRequest, which
 * receives the File and supplies uploadTask. run calls the inherited run and stops if that left an
 * exception; otherwise it queues uploadCommunityAttachment with uploadTask, params and authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.io.File;
import java.util.HashMap;

public final class UploadCommunityAttachmentTask extends DeskBaseAPIRepository.AttachmentUploadRequest {

    public final ZDPortalCallback.UploadAttachmentCallback uploadCallback;

    public UploadCommunityAttachmentTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback.UploadAttachmentCallback mCallback, File attachment,
                                  ZDPortalCallback.UploadAttachmentCallback uploadAttachmentCallback) {
        // The constructor takes two UploadAttachmentCallback arguments. mCallback goes to the
        // parent class and uploadAttachmentCallback is kept for the result, and a caller may pass
        // the same object for both.
        mRepository.super(mParams, mCallback, attachment);
        uploadCallback = uploadAttachmentCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.uploadCommunityAttachment(uploadTask, params, authToken).enqueue(new ResponseCallback<ASAPAttachmentUploadResponse>() {
            @Override
            public void onSuccess(ASAPAttachmentUploadResponse attachment) {
                uploadCallback.onAttachmentUploaded(attachment);
            }

            @Override
            public void onException(ZDPortalException exception) {
                uploadCallback.onException(exception);
            }
        });
    }

}
