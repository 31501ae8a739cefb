/*
 * Runnable whose run only calls getClass() on the session's listener, throwing
 * NullPointerException if it is null; the int, Uri, flag and Bundle are discarded.
 */
package customtabs;

import android.net.Uri;
import android.os.Bundle;

public final class SessionLaunchTask implements Runnable {
    public final CustomTabSession session;

    public SessionLaunchTask(CustomTabSession store, int i, Uri uri, boolean z, Bundle bundle) {
        session = store;
    }

    @Override
    public final void run() {
        session.callback.getClass();
    }
}
