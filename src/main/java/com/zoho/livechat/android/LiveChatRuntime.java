package com.zoho.livechat.android;

import android.content.SharedPreferences;
import chat.sync.UiUtils;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import java.util.ArrayList;

/** The chat SDK's process-wide state: the application manager and the settings a host makes. */
public final class LiveChatRuntime {

    /** Set once the host initialises the SDK; holds the context, the main handler and the activity. */
    public static SalesIQApplicationManager applicationManager;

    /** App settings: app id, chat theme, department filters. */
    public static final class AppSettings {
        public static String appId;
        /** One department name to limit the department list to. */
        public static String departmentName;
        /** Department names to limit the department list to; wins over departmentName. */
        public static ArrayList<String> departmentNames;
        public static int themeId;

        public static void setThemeId(int theme) {
            themeId = theme;
        }
    }

    /** The client actions the host registered by name, and who runs them. */
    public static final class ClientActions {
        public static final ArrayList<String> names = new ArrayList<>();
        public static com.zoho.salesiqembed.ZohoSalesIQ.ClientActionListener listener;

        /** A card's button asks for a registered client action: the host's listener runs it. */
        public static void run(String messageId, String actionName, String label) {
            if (listener != null && names.contains(actionName)) listener.onClientAction(actionName, label, messageId);
        }
    }

    /** The visitor's contact details, kept in the SDK preferences. */
    public static final class VisitorContact {
        public static String getPhone() {
            return read("livechatphone");
        }

        public static String getEmail() {
            return read("livechatemail");
        }

        public static void setPhone(String phone) {
            write("livechatphone", phone);
        }

        public static void setEmail(String email) {
            write("livechatemail", email);
        }

        public static void setName(String name) {
            write("livechatname", name);
        }

        static String read(String key) {
            SharedPreferences prefs = UiUtils.getPreferences();
            return prefs == null ? null : prefs.getString(key, null);
        }

        static void write(String key, String value) {
            SharedPreferences prefs = UiUtils.getPreferences();
            if (prefs != null) prefs.edit().putString(key, value).apply();
        }
    }
}
