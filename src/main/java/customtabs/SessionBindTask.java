/*
 * Runnable that calls b() on the session's listener when run; its int and Bundle arguments are not
 * kept.
 */
package customtabs;

import android.os.Bundle;

public final class SessionBindTask implements Runnable {
    public final CustomTabSession session;

    public SessionBindTask(CustomTabSession store, int i, Bundle committedRecords) {
        session = store;
    }

    @Override
    public final void run() {
        session.callback.b();
    }
}
