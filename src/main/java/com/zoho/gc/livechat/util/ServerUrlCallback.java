package com.zoho.gc.livechat.util;

import android.content.Context;

import callback.ApiCallback;

import com.zoho.gc.livechat.network.NetworkConfig;
import com.zoho.gc.livechat.pojo.ZDGCInfo;

import retrofit2.Response;

public final class ServerUrlCallback extends ApiCallback<ZDGCInfo> {
    public final Context context;
    public final String sessionName;
    public final String appKey;
    public final String visitorId;

    public ServerUrlCallback(Context context, String appKey, String sessionName, String visitorId) {
        this.context = context;
        this.appKey = appKey;
        this.sessionName = sessionName;
        this.visitorId = visitorId;
    }

    @Override
    public final void onResponse(Response<ZDGCInfo> response) {
        ZDGCInfo data = response != null ? response.body() : null;
        String serverUrl = data != null ? data.getServerUrl() : null;
        // A missing response, data or URL stores "" rather than null, so this callback never
        // writes null here.
        NetworkConfig.serverUrl = serverUrl != null ? serverUrl : "";
        // Runs whether or not a URL arrived, after serverUrl is set.
        SessionVariableHolder.SessionVariableUpdater.updateSessionVariables(
            context, appKey, sessionName, visitorId);
    }

    /**
     * A failure leaves serverUrl and the session variables unchanged.
     */
    @Override
    public final void onFailure(Exception e) {
    }
}
