package com.zoho.gc.livechat.util;

import android.app.Activity;
import android.content.Context;

import callback.ApiCallback;

import java.util.logging.Logger;

import retrofit2.Response;

public final class SessionUpdateCallback extends ApiCallback<Void> {
    public final Context context;

    public SessionUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onFailure(Exception e) {
    }

    /**
     * On success, context is cast to Activity and finished, so a non-Activity Context throws
     * ClassCastException. A failure keeps it open.
     */
    @Override
    public final void onResponse(Response<Void> response) {
        Logger.getLogger("Session Variables Updated");
        ((Activity)context).finish();
    }
}
