package com.zoho.gc.livechat.util;

/**
 * Does nothing; passed as the last argument to qe.b_2 in FetchAvailableSessionContinuation.
 */
public final class EmptyRunnable implements le.a_2 {
    @Override
    public final void run() {
    }
}
