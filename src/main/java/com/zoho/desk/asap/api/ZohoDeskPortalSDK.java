package com.zoho.desk.asap.api;

import android.content.Context;
import android.util.Log;

import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

/**
 * What the host app calls: initDesk once with its portal's org id, app id and address, then the
 * public API classes (ZDPortalKBAPI, ZDPortalTicketsAPI, ZDPortalCommunityAPI, ZDPortalAPI, ...).
 */
public class ZohoDeskPortalSDK {

    private static ZohoDeskPortalSDK instance;
    private final Context context;

    private ZohoDeskPortalSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ZohoDeskPortalSDK getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ZohoDeskPortalSDK(context);
        }
        return instance;
    }

    /** domain is the portal's base URL, e.g. https://support.example.com/ */
    public void initDesk(long orgId, String appId, String domain) {
        ZohoDeskAPIImpl.init(context, orgId, appId, domain);
    }

    public boolean isUserSignedIn() {
        return ZohoDeskPrefUtil.getInstance(context).isUserSignedIn();
    }

    /** The SDK's log: silent unless the host enables it. */
    public static class Logger {
        private static boolean logsEnabled;

        public static void enableLogs() {
            logsEnabled = true;
        }

        public static boolean isLogsEnabled() {
            return logsEnabled;
        }

        public static void checkAndLogMessage(String message) {
            if (logsEnabled) {
                Log.d("ZohoDeskPortalSDK", String.valueOf(message));
            }
        }
    }
}
