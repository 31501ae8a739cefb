/*
 * Wraps one status value and its AttachmentUploader as a Runnable; run() finds the
 * ProgressCallback in DownloadManager's callbacks by the uploader's filePath, not by a URL.
 */
package app.chat.util;

import com.zoho.livechat.android.provider.ZohoLDContract;
import chat.listeners.ProgressCallback;
import transfer.DownloadManager;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Delivers a progress update to the callback registered for the request's file; marks the message failed on error. */
public final class MessageStatusTask implements Runnable {
    public final AttachmentUploader request;
    public final int status;

    public MessageStatusTask(AttachmentUploader request, int status) {
        this.request = request;
        this.status = status;
    }

    @Override
    public final void run() {
        try {
            // With no callback for the path the status is dropped quietly; only an exception
            // during lookup or onProgress reaches the failure branch.
            if (((Map) DownloadManager.getInstance().callbacks).get(this.request.filePath) != null) {
                ((ProgressCallback) ((Map) DownloadManager.getInstance().callbacks).get(this.request.filePath)).onProgress(this.status);
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
            // The failure status is written for request.message.msgId, so request.message must be
            // set when this runs.
            this.request.updateMessageStatus(this.request.message.msgId, ZohoLDContract.MSGSTATUS.FAILURE);
        }
    }
}
