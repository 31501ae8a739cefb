package com.zoho.desk.platform.sdk;

import androidx.activity.result.ActivityResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A callback for receiving the result of an activity started for a result.
 */
public final class ActivityResultListener implements ActivityResultCallback<Object> {
    public final Function1<Object, Unit> callback;

    /**
     * Creates a new [ActivityResultListener] with the given lambda block as the callback.
     */
    public ActivityResultListener(Function1<Object, Unit> callback) {
        // Every result, including null, is handed straight to the lambda with no filtering.
        this.callback = callback;
    }

    @Override
    public void onActivityResult(Object result) {
        callback.invoke(result);
    }
}
