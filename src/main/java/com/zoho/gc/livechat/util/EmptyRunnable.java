package com.zoho.gc.livechat.util;

import io.reactivex.functions.Action;

/**
 * Does nothing; passed as the last argument to qe.b_2 in FetchAvailableSessionContinuation.
 */
public final class EmptyRunnable implements Action {
    @Override
    public final void run() {
    }
}
