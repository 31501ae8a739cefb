package chat.listeners;

/** Progress and end of an attachment download. */
public interface DownloadCallback extends ProgressCallback {
    void onComplete();

    void onFailure();
}
