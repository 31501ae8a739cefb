/*
 * The callback checkAndInit uses when it enqueues the startup config call. It hands the context to
 * ConfigFetchCallback, and its own success and failure hooks take no action.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ConfigFetchCallback;

public final class ConfigInitCallback extends ConfigFetchCallback{

    public ConfigInitCallback(Context context){
        super(context);
    }

    @Override
    public final void onConfigFetched() {

    }

    @Override
    public final void onConfigFetchFailed(ZDPortalException exception) {

    }
}
