/*
 * Wraps CountDownTimer with a fixed 1000 ms interval, passing the whole seconds left and finally
 * the ActionRecord to every registered listener.
 */
package app.chat.action;

import android.os.CountDownTimer;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import java.util.ArrayList;
import model.ActionRecord;

/** Counts down a client action's timeout, telling its listeners each second and at the end. */
public final class ActionTimer extends CountDownTimer {
    public final ActionRecord record;
    public final ArrayList<LoaderTimerListener> listeners = new ArrayList<>();

    public ActionTimer(long millis, ActionRecord record) {
        super(millis, 1000);
        this.record = record;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Iterates a copy, so a listener may add or remove listeners during its callback; seconds
        // are truncated, so 2999 ms gives 2.
        for (LoaderTimerListener listener : new ArrayList<>(listeners)) listener.onTick((int) (millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        for (LoaderTimerListener listener : new ArrayList<>(listeners)) listener.onFinish(record);
    }
}
