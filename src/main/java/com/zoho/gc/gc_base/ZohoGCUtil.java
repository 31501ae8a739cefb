/*
 * Holds process-wide static settings for the chat SDK: domain, feature flags, service type,
 * themes, referer string and two hook objects. Nothing here is synchronized, and every setter
 * simply replaces the stored value. The current theme depends on three pieces together: themeType,
 * nightModeFlags and the light and dark slots that setThemeBuilder fills.
 */
package com.zoho.gc.gc_base;

import android.app.Activity;
import android.content.res.Configuration;

import com.zoho.gc.gc_base.ZDChatCallback.ZDAsapHook;
import com.zoho.gc.gc_base.ZDChatCallback.ZDHook;
import com.zoho.gc.gc_base.ZDChatCallback.ZDTokenHook;

/**
 * This class contains static values of required values like domain name, theme and hooks.
 */
public class ZohoGCUtil {

    /**
     * The domain stays empty until setDomain is called.
     */
    private static String domain = "";
    private static Boolean hideLocationSearch = false;
    private static Boolean isGCEnabled = false;
    private static Boolean isInstantApp = false;
    private static Boolean isZiaEnabled = false;
    private static ZDServiceType serviceType = ZDServiceType.GC;
    /**
     * getThemeBuilder returns the last theme that was set, whatever its mode, while
     * getCurrentThemeBuilder chooses between the light and dark slots below.
     */
    private static ZDTheme themeBuilder = new ZDTheme.Builder(false).build();

    private static ZDTheme lightThemeBuilder = new ZDTheme.Builder(false).build();
    private static ZDTheme darkThemeBuilder = new ZDTheme.Builder(true).build();

    private static ZDThemeType themeType = ZDThemeType.SYSTEM;

    /**
     * The starting value of -1 never equals UI_MODE_NIGHT_YES, so the SYSTEM theme type resolves
     * to light until setNightModeFlags is called.
     */
    private static int nightModeFlags = -1;

    /**
     * The base referer is extended by setReferer rather than replaced.
     */
    private static String referer = "ZohoDeskGCSDKAndroid";

    public enum ZDServiceType {GC, ZIA, ASAP}

    /**
     * The default token hook logs that no hook was set and then continues as a guest.
     */
    private static ZDHook<ZDTokenHook> tokenHook = token -> {
        Logger.INSTANCE.checkAndLogMessage("Token Hook Not Set.");
        token.goAsGuest();
    };

    /**
     * The default ASAP hook reports a ticket submission as successful at once with a fixed id,
     * says SalesIQ is disabled, and does nothing for its other calls.
     */
    private static ZDAsapHook asapHook = new ZDAsapHook() {
        @Override
        public void showSubmitTicket(Activity context, String title, String email, ZDTicketSuccess onTicketSubmit) {
            onTicketSubmit.onSuccess("#12345");
        }

        @Override
        public boolean isSaleIqEnabled() {
            return false;
        }

        @Override
        public void showSaleIqChat(Activity context) {

        }

        @Override
        public void showKbDetails(Activity context, String articleId) {

        }

        @Override
        public void getArticleDetails(String articleId, ZDArticleSuccess onArticleSuccess) {

        }
    };

    public static void setReferer(String ref) {
        // Each call adds a space and the new text. For example, setReferer("A") followed by
        // setReferer("B") gives "ZohoDeskGCSDKAndroid A B".
        ZohoGCUtil.referer += " " + ref;
    }

    public static ZDAsapHook getAsapHook() {
        return ZohoGCUtil.asapHook;
    }

    public static ZDTheme getCurrentThemeBuilder() {
        return isDarkTheme() ? darkThemeBuilder : lightThemeBuilder;
    }

    /**
     * return the server domain.
     */
    public static String getDomain() {
        return domain;
    }

    public static Boolean getHideLocationSearch() {
        return hideLocationSearch;
    }

    public static Boolean getIsGCEnabled() {
        return ZohoGCUtil.isGCEnabled;
    }

    public static Boolean getIsInstantApp() {
        return isInstantApp;
    }

    public static Boolean getIsZiaEnabled() {
        return ZohoGCUtil.isZiaEnabled;
    }

    public static String getReferer() {
        return referer;
    }

    public static ZDServiceType getServiceType() {
        return serviceType;
    }

    public static ZDTheme getThemeBuilder() {
        return ZohoGCUtil.themeBuilder;
    }

    public static ZDHook<ZDTokenHook> getTokenHook() {
        return tokenHook;
    }

    /**
     * check the state of the chat theme.
     *
     * @return true if the theme is dark.
     */
    public static Boolean isDarkTheme() {
        // DARK always gives dark and LIGHT always gives light. SYSTEM gives dark only when the
        // stored flags exactly equal UI_MODE_NIGHT_YES, so callers should pass uiMode masked with
        // UI_MODE_NIGHT_MASK.
        return themeType == ZDThemeType.DARK || (themeType == ZDThemeType.SYSTEM && nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    public static void setAsapHook(ZDAsapHook asapHook) {
        ZohoGCUtil.asapHook = asapHook;
    }

    /**
     * set the server domain.
     *
     * @param domain server domain
     */
    public static void setDomain(String domain) {
        ZohoGCUtil.domain = domain;
    }

    public static void setHideLocationSearch(Boolean hideLocationSearch) {
        ZohoGCUtil.hideLocationSearch = hideLocationSearch;
    }

    public static void setIsGCEnabled(Boolean isGCEnabled) {
        ZohoGCUtil.isGCEnabled = isGCEnabled;
    }

    public static void setIsInstantApp(Boolean instantAppEnabled) {
        isInstantApp = instantAppEnabled;
    }

    public static void setIsZiaEnabled(Boolean isZiaEnabled) {
        ZohoGCUtil.isZiaEnabled = isZiaEnabled;
    }

    public static void setNightModeFlags(int flags) {
        nightModeFlags = flags;
    }

    public static void setServiceType(ZDServiceType serviceType) {
        ZohoGCUtil.serviceType = serviceType;
    }

    public static void setThemeBuilder(ZDTheme zdTheme) {
        ZohoGCUtil.themeBuilder = zdTheme;
        // Only the slot that matches the theme's own mode is replaced. A light theme set while
        // dark is active therefore takes effect only once the light theme is selected.
        if (zdTheme.isDarkMode()) {
            ZohoGCUtil.darkThemeBuilder = zdTheme;
        } else {
            lightThemeBuilder = zdTheme;
        }
    }

    public static void setThemeType(ZDThemeType type) {
        themeType = type;
    }

    public static void setTokenHook(ZDHook<ZDTokenHook> tokenHook) {
        ZohoGCUtil.tokenHook = tokenHook;
    }
}
