/*
 * Deletes one attachment by id and tells a typed callback when the server has accepted the
 * deletion. run() performs the base request step first, returns early if that step left an
 * exception, and then enqueues deleteAttachment with the id, params and the inherited authToken.
 * The OkHttp response body is not read, so success carries no data to the caller.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;

public final class DeleteAttachmentRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String attachmentId;
    public final ZDPortalCallback.AttachmentDeleteCallback attachmentDeleteCallback;

    public DeleteAttachmentRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String attachmentId, ZDPortalCallback.AttachmentDeleteCallback attachmentDeleteCallback) {
        repository.super(params, callback);
        this.attachmentId = attachmentId;
        this.attachmentDeleteCallback = attachmentDeleteCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.deleteAttachment(attachmentId, params, authToken).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                attachmentDeleteCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                // Only the fact of success is passed on; the content of responseBody is dropped.
                attachmentDeleteCallback.onAttachmentDeleted();
            }
        });
    }
}
