/*
 * Deletes one community attachment by id. After the inherited run, a set exception stops the task;
 * otherwise deleteCommunityAttachment is queued and the outcome goes to deleteCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DeleteCommunityAttachmentTask extends DeskBaseAPIRepository.ApiRequest {

    public final String attachmentId;
    public final ZDPortalCallback.AttachmentDeleteCallback deleteCallback;

    public DeleteCommunityAttachmentTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mAttachmentId,
                                  ZDPortalCallback.AttachmentDeleteCallback mDeleteCallback) {
        mRepository.super(mParams, mCallback);
        attachmentId = mAttachmentId;
        deleteCallback = mDeleteCallback;
    }

    @Override
    public void run() {
        super.run();
        // On this path no delete is sent and deleteCallback gets no call from this method.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.deleteCommunityAttachment(attachmentId, params, authToken).enqueue(new ResponseCallback<okhttp3.ResponseBody>() {
            @Override
            public void onSuccess(okhttp3.ResponseBody response) {
                // The response body is not read; success is signalled only by onAttachmentDeleted,
                // which carries no data.
                deleteCallback.onAttachmentDeleted();
            }

            @Override
            public void onException(ZDPortalException exception) {
                deleteCallback.onException(exception);
            }
        });
    }

}
