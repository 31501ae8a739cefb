package chat.listeners;

/** Progress of an attachment upload, in twentieths of the file. */
public interface ProgressCallback {
    void onProgress(int progress);
}
