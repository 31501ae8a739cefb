/*
 * Returns false for each touch, so the view's own handling, such as seek bar dragging, runs.
 */
package chat.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * For enabling touch on seekbar
 */
public final class PassThroughTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
