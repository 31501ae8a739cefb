package com.zoho.desk.asap.api;

import android.app.Activity;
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

    // Sign-in, once initDesk's configuration is fetched: a user token or JWT from the host's
    // backend, the browser, or Google; the callback hears once the portal has set the user.

    public void setUserToken(String userToken, ZDPortalCallback.SetUserCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance(context).loginWithUserToken(userToken, false, callback);
        }
    }

    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance(context).loginWithUserToken(jwtToken, true, callback);
        }
    }

    public void presentLoginScreen(Activity activity, ZDPortalCallback.SetUserCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance(context).presentLoginScreen(activity, callback);
        }
    }

    public void loginWithGoogle(Activity activity, String googleClientId, ZDPortalCallback.SetUserCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance(context).loginWithGoogle(activity, googleClientId, callback);
        }
    }

    public void logout(ZDPortalCallback.LogoutCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance(context).logout(callback);
        }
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
