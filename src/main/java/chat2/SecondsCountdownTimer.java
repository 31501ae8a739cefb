/*
 * A CountDownTimer ticking every second that reports the whole seconds left to each registered
 * SecondsCountdownListener and calls onCountdownFinish on all of them when time runs out.
 */
package chat2;

import android.os.CountDownTimer;

import callbacks.SecondsCountdownListener;

import java.util.ArrayList;

public final class SecondsCountdownTimer extends CountDownTimer {

    public final ArrayList<SecondsCountdownListener> listeners;

    public SecondsCountdownTimer(long millisInFuture) {
        super(millisInFuture, 1000L);
        listeners = new ArrayList<>();
    }

    @Override
    public final void onFinish() {
        for (SecondsCountdownListener listener : listeners) {
            listener.onCountdownFinish();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        for (SecondsCountdownListener listener : listeners) {
            // Integer division truncates toward zero, so 2999 ms remaining is reported as 2
            // seconds, not 3.
            listener.onTick((int) (millisUntilFinished / 1000L));
        }
    }
}
