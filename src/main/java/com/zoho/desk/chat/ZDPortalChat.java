package com.zoho.desk.chat;

import android.app.Activity;
import android.app.Application;
import app.core.AppUtils;
import com.zoho.desk.asap.common.utils.DeskCommonUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

/** The portal's chat entry: the visitor chat, started for the portal and opened from its home and side menu. */
public final class ZDPortalChat {

    private ZDPortalChat() {
    }

    /**
     * Starts the visitor chat SDK (keys, server address), registers AppUtils as the portal's start-chat
     * interface and, once the app's settings are there, this device with the chat server.
     */
    public static Thread init(Application application, String appKey, String accessKey, String serverUrl) {
        DeskCommonUtil.getInstance().setChatInterface(AppUtils.shared);
        Thread settings = ZohoSalesIQ.init(application, appKey, accessKey, serverUrl);
        Thread start = new Thread(() -> {
            try {
                settings.join();
            } catch (InterruptedException e) {
                return;
            }
            AppUtils.registerSdkDevice();
        }, "portal-chat-init");
        start.start();
        return start;
    }

    /** Opens a new chat with an operator. */
    public static void show(Activity activity) {
        ZohoSalesIQ.openChat(activity);
    }
}
