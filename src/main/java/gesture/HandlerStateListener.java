/*
 * Callbacks received when a gesture handler begins, receives a touch event, or changes state, with
 * the new and old state values.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;

import android.view.MotionEvent;

public interface HandlerStateListener {
    <T extends GestureHandler<T>> void onHandlerBegin(T handler);

    <T extends GestureHandler<T>> void onHandlerEvent(T handler, MotionEvent event);

    <T extends GestureHandler<T>> void onHandlerStateChange(
            T handler, int newState, int oldState);
}
