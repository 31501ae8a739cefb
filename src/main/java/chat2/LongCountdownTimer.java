/*
 * A CountDownTimer with a one-second interval that fans out to each registered
 * ConversationSyncListener. Every tick passes the remaining milliseconds to onProgress, and the
 * finish calls fetchDetails. Adding to the ArrayList from inside a callback would throw
 * ConcurrentModificationException.
 */
package chat2;

import android.os.CountDownTimer;

import chat.listener.ConversationSyncListener;

import java.util.ArrayList;

public final class LongCountdownTimer extends CountDownTimer {

    public final ArrayList<ConversationSyncListener> listeners;

    public LongCountdownTimer(long millisInFuture) {
        super(millisInFuture, 1000L);
        listeners = new ArrayList<>();
    }

    @Override
    public final void onFinish() {
        for (ConversationSyncListener listener : listeners) {
            listener.fetchDetails();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        for (ConversationSyncListener listener : listeners) {
            listener.onProgress(millisUntilFinished);
        }
    }
}
