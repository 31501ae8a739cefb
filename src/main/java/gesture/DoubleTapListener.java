/*
 * On a double tap, writes the event coordinates into the shared TapTracker and sets tapState to 1,
 * which makes isTapActive return true. Returning true consumes the event.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final TapTracker tracker;

    public DoubleTapListener(TapTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {

        tracker.tapX = e.getX();
        tracker.tapY = e.getY();
        tracker.tapState = 1;
        return true;
    }
}
