/*
 * Picks a cache folder when constructed, the external app cache if the platform returns one and
 * the internal cache otherwise, then points cacheDir at a fixed subfolder inside it and creates
 * that subfolder if it is absent.
 */
package app.chat.util;

import android.app.Application;

import java.io.File;

public final class CacheDirectory {
    public File cacheDir;

    public CacheDirectory(Application application) {
        File externalCacheDir;
        if (application.getExternalCacheDir() != null) {
            externalCacheDir = application.getExternalCacheDir();
        } else {
            externalCacheDir = application.getCacheDir();
        }
        this.cacheDir = externalCacheDir;
        this.cacheDir = new File(this.cacheDir, "Mobilisten");
        boolean exists = this.cacheDir.exists();
        if (!exists) {
            this.cacheDir.mkdirs();
        }
    }
}
