/*
 * Media scan callback that ignores the scanned path and the resulting URI.
 */
package chat.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }
