package com.zoho.livechat.android;

import android.content.SharedPreferences;
import chat.sync.UiUtils;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import java.util.ArrayList;

/** The chat SDK's process-wide state: the application manager and the settings a host makes. */
public final class b_2 {

    /** Set once the host initialises the SDK; holds the context, the main handler and the activity. */
    public static SalesIQApplicationManager a;

    /** App settings: app id, chat theme, department filters. */
    public static final class a_2 {
        public static String a;
        /** One department name to limit the department list to. */
        public static String b;
        /** Department names to limit the department list to; wins over b. */
        public static ArrayList<String> c;
        public static int themeId;

        public static void a(int theme) {
            themeId = theme;
        }
    }

    /** The client actions the host registered by name, and who runs them. */
    public static final class b_3 {
        public static final ArrayList<String> a = new ArrayList<>();
        public static com.zoho.salesiqembed.ZohoSalesIQ.ClientActionListener listener;

        /** A card's button asks for a registered client action: the host's listener runs it. */
        public static void run(String messageId, String actionName, String label) {
            if (listener != null && a.contains(actionName)) listener.onClientAction(actionName, label, messageId);
        }
    }

    /** The visitor's contact details, kept in the SDK preferences. */
    public static final class e_2 {
        public static String a() {
            return read("livechatphone");
        }

        public static String b() {
            return read("livechatemail");
        }

        public static void c(String phone) {
            write("livechatphone", phone);
        }

        public static void d(String email) {
            write("livechatemail", email);
        }

        public static void e(String name) {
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
