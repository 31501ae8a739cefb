/*
 * Swallows every touch by returning true, so the view it is set on ignores dragging.
 */
package chat.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * For disabling touch on seekbar
 */
public final class ConsumingTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
