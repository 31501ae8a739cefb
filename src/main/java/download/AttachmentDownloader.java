package download;

import app.chat.util.FileDownloadThread;
import chat.listeners.DownloadCallback;
import com.zoho.livechat.android.LiveChatRuntime;
import java.util.ArrayList;
import java.util.Hashtable;

/** Downloads of attachments: one FileDownloadThread per URL, and who follows it. */
public final class AttachmentDownloader {

    static AttachmentDownloader instance;

    /** The listener of each downloading URL. */
    public final Hashtable<String, DownloadCallback> callbacks = new Hashtable<>();
    /** URLs being downloaded; a download whose URL is removed stops. */
    public final ArrayList<String> pendingUrls = new ArrayList<>();

    public static synchronized AttachmentDownloader getInstance() {
        if (instance == null) instance = new AttachmentDownloader();
        return instance;
    }

    public DownloadCallback getTask(String url) {
        return callbacks.get(url);
    }

    /**
     * Downloads url into the attachment file at path; size (bytes) drives the progress. The
     * download starts after the row that asked for it has bound again and left its callback.
     */
    public void download(String url, String path, long size) {
        synchronized (pendingUrls) {
            if (pendingUrls.contains(url)) return;
            pendingUrls.add(url);
        }
        LiveChatRuntime.applicationManager.mainHandler.post(new FileDownloadThread(size, url, path)::start);
    }

    /** Stops the download of url. */
    public void cancel(String url) {
        synchronized (pendingUrls) {
            pendingUrls.remove(url);
        }
    }

    public void release(String url) {
        synchronized (pendingUrls) {
            pendingUrls.remove(url);
        }
    }
}
