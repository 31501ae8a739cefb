/*
 * Observes a LiveData of any type and hands each new value, together with the stored callback and
 * the observed LiveData itself, to LiveDataUtil.deliverAndClear.
 */
package com.zoho.desk.platform.sdk.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/**
 * @suppress
 */
public final class LiveDataObserver implements Observer {
    public final Function1 callback;
    public final LiveData liveData;

    public LiveDataObserver(LiveData liveData, Function1 callback) {
        this.callback = callback;
        this.liveData = liveData;
    }

    @Override
    public final void onChanged(Object t) {
        // The LiveData is passed along so the helper can act on the source as well as on the
        // value.
        LiveDataUtil.deliverAndClear(this.callback, this.liveData, t);
    }
}
