/*
 * Runnable whose run only calls getClass() on the session's listener, throwing
 * NullPointerException if it is null; the Bundle is discarded.
 */
package customtabs;

import android.os.Bundle;

public final class SessionResumeTask implements Runnable {
    public final CustomTabSession session;

    public SessionResumeTask(CustomTabSession store, Bundle committedRecords) {
        session = store;
    }

    @Override
    public final void run() {
        session.callback.getClass();
    }
}
