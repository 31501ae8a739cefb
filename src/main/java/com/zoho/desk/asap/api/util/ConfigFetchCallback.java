package com.zoho.desk.asap.api.util;

import android.content.Context;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPConfiguration;

/**
 * Receives the portal configuration (GET web/mobileapp): saves it into ZohoDeskPrefUtil (the desk
 * key later calls send as portalId, the portal's address, locales, feature flags), tells the
 * registered InitSuccessContracts, then onConfigFetched. A failure goes to onConfigFetchFailed.
 */
public abstract class ConfigFetchCallback extends ResponseCallback<ASAPConfiguration> {
    private final Context context;

    public ConfigFetchCallback(Context context) {
        this.context = context;
    }

    public abstract void onConfigFetched();

    public abstract void onConfigFetchFailed(ZDPortalException exception);

    @Override
    public final void onSuccess(ASAPConfiguration configuration) {
        ZohoDeskPrefUtil.getInstance(context).saveConfiguration(configuration);
        if (ZohoDeskAPIImpl.getInstance() != null) {
            ZohoDeskAPIImpl.getInstance().notifyInitSynced();
        }
        onConfigFetched();
    }

    @Override
    public final void onError(ZDPortalException exception) {
        onConfigFetchFailed(exception);
    }
}
