package com.zoho.salesiqembed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import app.chat.util.StringUtils;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import io.StreamUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;
import json.JsonUtils;

/**
 * What a host app calls: init with the app's keys and the chat server's address, then open the
 * chat home (conversations and articles) or one chat.
 */
public final class ZohoSalesIQ {

    /** The home screen's tabs, in the order they show. */
    public enum Tab { Conversations, FAQ }

    /** The page a visitor is on, sent with an offline message. */
    public static final class Page {
        public static String title(Activity activity) {
            return activity == null ? null : String.valueOf(activity.getTitle());
        }
    }

    /**
     * Starts the SDK: keeps the keys and the server address, makes the visitor's id once and a new
     * session id, and fetches the app's settings, departments and pre-chat form on a background thread.
     */
    public static Thread init(Application application, String appKey, String accessKey, String serverUrl) {
        if (LiveChatRuntime.applicationManager == null) LiveChatRuntime.applicationManager = new SalesIQApplicationManager(application);
        UrlUtil.setBaseUrl(serverUrl);
        SharedPreferences prefs = UiUtils.getPreferences();
        SharedPreferences.Editor editor = prefs.edit().putString("app_key", appKey).putString("access_key", accessKey)
                .putString("lsid", UUID.randomUUID().toString());
        if (prefs.getString("annonid", null) == null) editor.putString("annonid", UUID.randomUUID().toString().replace("-", ""));
        editor.commit();
        Thread fetch = new Thread(ZohoSalesIQ::fetchSettings, "siq-init");
        fetch.start();
        return fetch;
    }

    /** GET /visitor/v2/apps/{appKey}/settings: kept as the "android_channel" preference. */
    static void fetchSettings() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(UrlUtil.getBaseUrl() + "/visitor/v2/apps/" + StringUtils.getAppKey() + "/settings").openConnection();
            StringUtils.addHeaders(con);
            if (con.getResponseCode() != 200) return;
            Hashtable data = (Hashtable) ((Hashtable) JsonUtils.parse(StreamUtil.readString(con.getInputStream()))).get("data");
            UiUtils.getPreferences().edit().putString("android_channel", JsonUtils.toJson(data)).commit();
            ChatSyncUtil.startSync();
            new app.chat.network.VisitorConfigFetcher(StringUtils.getVisitorId(), StringUtils.getSessionId()).run(); // the pre-chat form
        } catch (Exception ignored) {
        }
    }

    /** Runs an action of the host app that a card's button names (a "client action"). */
    public interface ClientActionListener {
        void onClientAction(String name, String label, String messageId);
    }

    /** Registers the client action by name; a card button naming it calls the listener. */
    public static void registerClientAction(String name, ClientActionListener listener) {
        if (!LiveChatRuntime.ClientActions.names.contains(name)) LiveChatRuntime.ClientActions.names.add(name);
        LiveChatRuntime.ClientActions.listener = listener;
    }

    /** Opens the chat home: the visitor's conversations and the articles. */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, SalesIQActivity.class));
    }

    /** Opens a new chat with an operator. */
    public static void openChat(Activity activity) {
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("chid", "temp_chid"));
    }
}
