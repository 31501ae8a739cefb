/*
 * FileDownloadThread.copyStream posts this to the main handler to pass one progress step to the
 * task registered for the thread's url.
 */
package app.chat.util;

import download.AttachmentDownloader;

import java.util.concurrent.ThreadPoolExecutor;

/** Runnable that reports intermediate attachment-download progress on the UI thread. */
public final class ProgressUpdateTask implements Runnable {
    public final FileDownloadThread downloadThread;
    public final int progress;

    public ProgressUpdateTask(FileDownloadThread downloadThread, int progress) {
        this.downloadThread = downloadThread;
        this.progress = progress;
    }

    @Override
    public final void run() {
        try {
            // The task is fetched when this runs, not when it is posted; if it has been removed
            // meanwhile, the failure is caught and the update dropped.
            AttachmentDownloader.getInstance().getTask(downloadThread.url).onProgress(this.progress);
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
    }
}
