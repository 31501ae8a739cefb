/*
 * Handles the confirm tap on an upload popup. The popup view is removed from the window at once,
 * and the content then goes to the chat fragment as an image or as a file. An image is sent from
 * its File, while any other type is sent from the InputStream with its name, type and size. Any
 * exception from either send is logged and shown as a short "Upload failed" toast.
 */
package chat.ui;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.util.SdkState;
import app.chat.util.StringUtils;

public final class UploadPopupClickListener implements View.OnClickListener {
    public final ChatFragment2 chat;
    public final WindowManager windowManager;
    public final View popupView;
    public final String contentType;
    public final File file;
    public final String fileName;
    public final InputStream inputStream;
    public final long fileSize;

    public UploadPopupClickListener(ChatFragment2 chat, WindowManager windowManager, View popupView, String contentType, File file, String fileName, long fileSize, InputStream inputStream) {
        this.chat = chat;
        this.windowManager = windowManager;
        this.popupView = popupView;
        this.contentType = contentType;
        this.file = file;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.inputStream = inputStream;
    }

    @Override
    public void onClick(View v) {
        // The popup is removed before the send starts, so it is gone even when sending throws.
        windowManager.removeViewImmediate(popupView);
        try {
            // The check is a case-sensitive substring match, so "image/png" takes the image path
            // and "application/pdf" takes the file path.
            if (this.contentType.contains("image")) {
                chat.sendImage(file, fileName, contentType, fileSize);
            } else {
                // The file path reads from the stream rather than the File and passes false as the
                // final flag.
                chat.sendFile(fileName, contentType, inputStream, fileSize, false);
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean loggingEnabled = SdkState.debugLogging;
            Log.e("UploadPopupClickListener", "Upload failed", e);
            Toast.makeText(v.getContext(), "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }
}
