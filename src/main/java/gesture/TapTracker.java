/*
 * Holds the mutable state of a tap or double-tap shared with DoubleTapListener and a TapListener:
 * positions, timing, movement flags and tapState, where any non-zero value means a tap is active.
 * The constructor doubles the platform's scaled touch slop. For apps targeting above API 18, it
 * also enables double-tap detection through a GestureDetector wired back to this object.
 * isModernTarget records whether the app targets above API 22.
 */
package gesture;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

public final class TapTracker {

    public final TapListener listener;
    public GestureDetector doubleTapDetector;

    public final int touchSlop;
    public boolean isDoubleTapEnabled;
    public boolean isModernTarget;

    public int tapState;
    public boolean isMoved;
    public boolean isDragging;
    public float startX;
    public float startY;

    public float lastX;
    public float lastY;
    public float tapX;
    public float tapY;

    public float distance;

    public long downTime;
    public long upTime;

    public TapTracker(Context context, TapListener listener) {

        tapState = 0;
        this.listener = listener;
        this.touchSlop = (ViewConfiguration.get(context).getScaledTouchSlop() * 2);
        int targetSdk = context.getApplicationInfo().targetSdkVersion;

        if (targetSdk > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isDoubleTapEnabled = true;
            if (doubleTapDetector == null) {
                DoubleTapListener doubleTapListener = new DoubleTapListener(this);
                // A null Handler makes GestureDetector use the current thread's Looper, so this
                // must be constructed on a thread that has one.
                this.doubleTapDetector = new GestureDetector(context, doubleTapListener, null);
            }
        }
        if (targetSdk > Build.VERSION_CODES.LOLLIPOP_MR1) {
            isModernTarget = true;
        }
    }

    public final boolean isTapActive() {
        return tapState != 0;
    }

    public interface TapListener {

        void onTapBegin(TapTracker tracker);
        void onTapUpdate(TapTracker tracker);
        void onTapEnd(TapTracker tracker);
    }
}
