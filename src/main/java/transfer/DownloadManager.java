package transfer;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.AttachmentUploader;
import chat.listeners.ProgressCallback;
import java.util.ArrayList;
import java.util.Hashtable;

/** Uploads of attachments: one AttachmentUploader per file path, and who follows its progress. */
public final class DownloadManager {

    static DownloadManager instance;

    /** Progress listener of each uploading path. */
    public final Hashtable<String, ProgressCallback> callbacks = new Hashtable<>();
    /** Paths being uploaded; an upload whose path is removed stops. */
    public final ArrayList<String> pendingUrls = new ArrayList<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public boolean isPending(String path) {
        synchronized (pendingUrls) {
            return pendingUrls.contains(path);
        }
    }

    /** Uploads the file at path as the message's attachment; applogs marks an app-log file. */
    public void enqueue(ChatSession session, String path, ChatMessage message, boolean applogs) {
        synchronized (pendingUrls) {
            if (isPending(path)) return;
            pendingUrls.add(path);
        }
        final AttachmentUploader uploader = new AttachmentUploader(path, message, applogs, session);
        new Thread(() -> {
            try {
                uploader.run();
            } finally {
                synchronized (pendingUrls) {
                    pendingUrls.remove(path);
                }
                callbacks.remove(path);
            }
        }).start();
    }
}
