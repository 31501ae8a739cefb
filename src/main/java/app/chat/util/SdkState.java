package app.chat.util;

import android.content.SharedPreferences;
import android.net.Uri;


import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import app.chat.ChatMessage;
import app.chat.LocationSuggestion;
import app.chat.ChatForm;
import app.chat.MessageContent;
import chat.sync.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Process-wide flags, queues and maps kept in static fields and shared by the chat utilities.
 */
public final class SdkState {
    public static final boolean enabled = true;
    public static boolean debugLogging = false;
    public static boolean appVisible = false;
    public static boolean sessionActive = false;
    public static MessageContent currentUser = null;
    public static ChatForm communityRepository;
    /** No pre-chat form is left to answer before a chat starts (the visitor config's form was empty, or answered). */
    public static boolean isConnected = false;
    public static boolean isSyncing = false;
    public static boolean hasUnread = false;
    public static String lastError = null;
    public static Boolean lastResult = null;
    public static final ArrayList<String> pendingIds = new ArrayList<>();
    public static final ArrayList<Hashtable> pendingEvents = new ArrayList<>();
    public static final ArrayList<ChatMessage> pendingArticles = new ArrayList<>();
    public static final Hashtable<String, Boolean> statusMap = new Hashtable<>();
    public static String currentChannel = null;
    public static final Hashtable<String, ArrayList<LocationSuggestion>> channelMessages = new Hashtable<>();
    public static ArrayList<LocationSuggestion> messageList = new ArrayList<>();
    public static boolean isLoading = false;
    public static Uri pendingUri = null;
    /** The pre-chat form the visitor is answering, if any. */
    public static ChatForm pendingRequest = null;
    public static boolean showLauncher = false;
    /** The visitor left the chat to take a screenshot of the app. */
    public static boolean screenshotMode = false;

    /**
     * Does nothing, not even updating showLauncher, when preferences are unavailable.
     */
    public static void setLauncherVisible(boolean visible, boolean persist) {
        if (UiUtils.getPreferences() == null) return;
        showLauncher = visible;
        if (persist) {
            SharedPreferences.Editor editor = UiUtils.getPreferences().edit();
            // The key is spelled "showLaucher", and readers must use the same spelling. apply()
            // writes asynchronously.
            editor.putBoolean("showLaucher", visible);
            editor.apply();
        }
        SalesIQApplicationManager manager = LiveChatRuntime.applicationManager;
        if (manager != null) {
            // refreshLauncher() runs through manager.mainHandler.post rather than inline, and is skipped
            // when LiveChatRuntime.applicationManager is null.
            manager.mainHandler.post(new Runnable() {
                public void run() {
                    LiveChatRuntime.applicationManager.refreshLauncher();
                }
            });
        }
    }
}
