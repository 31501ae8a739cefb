package com.swmansion.gesturehandler.core;

import android.view.MotionEvent;

/**
 * Stand-in for the React Native gesture-handler module's base handler (an npm package, served as no jar):
 * only the members that the project's gesture/* fragments use. A handler starts undetermined (state 0);
 * begin() moves it on, and the orchestrator's fields say whether it is active or waiting and when it
 * was activated.
 */
public abstract class GestureHandler<T extends GestureHandler<T>> {
    public static final int STATE_UNDETERMINED = 0;
    public static final int STATE_BEGAN = 1;

    public int state = STATE_UNDETERMINED;
    public boolean isActive;
    public boolean isAwaiting;
    public int activationIndex;

    public void onEventUpdate(MotionEvent prev, MotionEvent event) {
    }

    public final void begin() {
        if (state == STATE_UNDETERMINED) {
            state = STATE_BEGAN;
        }
    }
}
