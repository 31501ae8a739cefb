/*
 * Downloads one attachment: run() opens url, and on a 200 reply saveToFile streams the body into
 * the file at filePath through copyStream. Results go on the main thread to the task that
 * AttachmentDownloader holds for url: progress through ProgressUpdateTask, then onComplete, or
 * onFailure after a non-200 code or any exception, after which the callback for url is removed.
 * release(url) is called in finally on every path. expectedLength only drives progress, and a zero
 * value turns progress off.
 */
package app.chat.util;

import android.util.Log;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.utils.ImageUtils;
import download.AttachmentDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Background thread that streams an attachment to disk, updating download progress as it goes. */
public final class FileDownloadThread extends Thread {
    public final String url;
    public final String filePath;
    public final long expectedLength;

    public FileDownloadThread(long expectedLength, String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        this.expectedLength = expectedLength;
    }

    @Override
    public final void run() {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                saveToFile(in);
                // Signal completion on the UI side.
                if (AttachmentDownloader.getInstance().getTask(url) != null) {
                    // The task is looked up again inside the Runnable because it runs later on the
                    // main thread; if it is gone by then, the exception is caught there.
                    LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                AttachmentDownloader.getInstance().getTask(url).onComplete();
                                ((Map) AttachmentDownloader.getInstance().callbacks).remove(url);
                            } catch (Exception e) {
                                ThreadPoolExecutor executor = StringUtils.executor;
                                boolean debugLogging = SdkState.debugLogging;
                            }
                        }
                    });
                }
            } else if (AttachmentDownloader.getInstance().getTask(url) != null) {
                LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            AttachmentDownloader.getInstance().getTask(url).onFailure();
                            ((Map) AttachmentDownloader.getInstance().callbacks).remove(url);
                        } catch (Exception e) {
                            ThreadPoolExecutor executor = StringUtils.executor;
                            boolean debugLogging = SdkState.debugLogging;
                        }
                    }
                });
            }
        } catch (Exception e) {
            // This catch also receives the abort thrown in copyStream and the error wrapped by
            // saveToFile, so a stopped or broken copy ends in onFailure.
            if (AttachmentDownloader.getInstance().getTask(url) != null) {
                LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            AttachmentDownloader.getInstance().getTask(url).onFailure();
                            ((Map) AttachmentDownloader.getInstance().callbacks).remove(url);
                        } catch (Exception ex) {
                            ThreadPoolExecutor executor = StringUtils.executor;
                            boolean debugLogging = SdkState.debugLogging;
                        }
                    }
                });
            }
        } finally {
            // release runs here on the background thread, which can be before the posted callbacks
            // above have run.
            AttachmentDownloader.getInstance().release(url);
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    ThreadPoolExecutor executor = StringUtils.executor;
                    boolean debugLogging = SdkState.debugLogging;
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public final void saveToFile(InputStream in) throws Exception {
        File f = null;
        FileOutputStream out = null;
        try {
            f = ImageUtils.getFile(filePath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            out = new FileOutputStream(f);
            copyStream(in, out);
        } catch (Exception e) {
            // On failure the partial file is deleted and the error is rethrown wrapped, so run()
            // reports failure rather than completion.
            if (f != null) {
                f.delete();
            }
            throw new Exception(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e("ZohoLiveDesk", e.getMessage());
                }
            }
        }
    }

    /** Copies the stream, posting a progress update at each twentieth of {@code expectedLength}. */
    public final void copyStream(InputStream input, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        int percentageCompleted = 1;
        int totalBytesRead = 0;
        boolean progressUpdated = false;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (expectedLength != 0L) {
                totalBytesRead += n;
                // Progress counts in twentieths of expectedLength: step p is reported once, while
                // totalBytesRead is still at or below p/20 of the length, and the step advances
                // when the count reaches that mark. With expectedLength 200000 and full 4096-byte
                // reads, step 1 is passed at 12288 bytes, step 2 is reported at 16384, passed at
                // 20480, and step 3 is reported at 24576; step 1 is never reported.
                if (percentageCompleted != 1
                        && (totalBytesRead <= (percentageCompleted * expectedLength) / 20L && !progressUpdated)) {
                    // Once url is no longer in the downloader's pendingUrls, the copy stops by
                    // throwing, which deletes the file and leads to onFailure.
                    if (!((ArrayList) AttachmentDownloader.getInstance().pendingUrls).contains(this.url)) {
                        throw new IOException();
                    }
                    if (AttachmentDownloader.getInstance().getTask(this.url) != null) {
                        LiveChatRuntime.applicationManager.mainHandler.post(new ProgressUpdateTask(this, percentageCompleted));
                    }
                    progressUpdated = true;
                    // continue skips the advance check for this read, so a step is never both
                    // reported and advanced on the same chunk.
                    continue;
                }
                if (totalBytesRead >= (percentageCompleted * expectedLength) / 20L) {
                    percentageCompleted++;
                    progressUpdated = false;
                }
            }
        }
        out.flush();
    }
}
