/*
 * GestureHandler that calls begin on an event update while its state is 0 and does nothing on
 * later updates.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;

import android.view.MotionEvent;

public final class SingleTapHandler extends GestureHandler<SingleTapHandler> {
  @Override
  public final void onEventUpdate(MotionEvent prev, MotionEvent event) {
    if (this.state == 0) {
      begin();
    }
  }
}
