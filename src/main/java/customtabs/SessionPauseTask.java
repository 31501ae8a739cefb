/*
 * Runnable whose run only calls getClass() on the session's listener, throwing
 * NullPointerException if it is null; arguments are discarded.
 */
package customtabs;

import android.os.Bundle;

public final class SessionPauseTask implements Runnable {
    public final CustomTabSession session;

    public SessionPauseTask(CustomTabSession store, String str, Bundle bundle) {
        session = store;
    }

    @Override
    public final void run() {
        session.callback.getClass();
    }
}
