package app.chat.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.Article;
import app.chat.ArticleCategory;
import app.chat.ChatForm;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.sync.UiUtils;
import chat.sync.ChatSyncUtil;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import json.JsonUtils;

/**
 * The chat SDK's helpers: value conversions, the visitor's identity and the app's settings (kept in
 * the SDK preferences), lookups of stored conversations, messages and articles, and small UI
 * helpers.
 */
public final class StringUtils {

    /** Background work of the SDK: pending message tasks, feedback, event follow-ups. */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // ---- conversions

    /** The value as text; null stays null. */
    public static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static String toStringValue(Object value) {
        return asString(value);
    }

    public static String getString(Object value) {
        return asString(value);
    }

    /** The value as text, "" for null. */
    public static String safeString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String toSafeString(Object value) {
        return safeString(value);
    }

    /** A number, or a numeric string; 0 for anything else. */
    public static int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String value) {
        return toInt(value);
    }

    public static Integer toInteger(Object value) {
        return toInt(value);
    }

    public static long toLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0L : (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** true for Boolean true or the text "true" (any case). */
    public static boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(String.valueOf(value).trim());
    }

    public static boolean asBoolean(Object value) {
        return toBoolean(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String nullIfEmpty(String value) {
        return isEmpty(value) ? null : value;
    }

    /** Text with HTML entities turned back into characters. */
    public static String unescapeHtml(String text) {
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Text prepared for the HTML parser: newlines kept as line breaks. */
    public static String prepareForHtml(String text) {
        return text == null ? "" : text.replace("\r\n", "\n").replace("\n", "<br>");
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    public static String toPlainText(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /** The SDK has no translations of server texts; the text is shown as the server gave it. */
    public static String translate(String text) {
        return text;
    }

    // ---- the visitor and the app, kept in the SDK preferences by the facade's init

    static String pref(String key) {
        SharedPreferences prefs = UiUtils.getPreferences();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** Throws unless the host has initialised the SDK. */
    public static void initialize() {
        if (!isInitialized()) throw new IllegalStateException("chat SDK not initialised");
    }

    public static boolean isInitialized() {
        return LiveChatRuntime.applicationManager != null && getAppKey() != null;
    }

    public static String getAppKey() {
        return pref("app_key");
    }

    public static String getAccessKey() {
        return pref("access_key");
    }

    /** The app's screen name, the first path segment of the visitor endpoints. */
    public static String getScreenName() {
        return asString(getConfigValue("screen_name"));
    }

    /** Path prefix of the legacy .ls endpoints: the screen name. */
    public static String getPathPrefix() {
        return getScreenName();
    }

    public static String getAppId() {
        String id = asString(getConfigValue("app_id"));
        return id != null ? id : LiveChatRuntime.AppSettings.appId;
    }

    /** The visitor's id, made once per installation. */
    public static String getVisitorId() {
        return pref("annonid");
    }

    /** The visitor id a conversation was started under, else the current one. */
    public static String getVisitorId(String chatId) {
        ChatSession session = getChat(chatId);
        return session != null && session.visitorId != null ? session.visitorId : getVisitorId();
    }

    public static String getAvUid() {
        return getVisitorId();
    }

    /** A visitor id the host set for its own user; none is set. */
    public static String getCvUid() {
        return pref("cvuid");
    }

    /** Sender id of the visitor's own messages: "$" and the visitor id. */
    public static String getSenderId() {
        return "$" + getVisitorId();
    }

    /** The visitor's session, made at each init. */
    public static String getSessionId() {
        return pref("lsid");
    }

    /** The visitor's name; with fallback, null when none is known (a blank name too). */
    public static String getName(boolean fallback) {
        String name = pref("livechatname");
        return isBlank(name) && fallback ? null : name;
    }

    public static String getSenderName(boolean fallback) {
        String name = pref("livechatname");
        return isBlank(name) && fallback && LiveChatRuntime.applicationManager != null ? LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_you) : name;
    }

    public static String getDisplayName(boolean fallback) {
        return getSenderName(fallback);
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getLanguage() {
        return pref("language");
    }

    /** Sets the request headers every visitor call carries. */
    public static void addHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("X-SIQ-Channel", "android");
        connection.setRequestProperty("X-Mobilisten-Version-Name", "4.4.0");
        connection.setRequestProperty("X-Mobilisten-Platform", getPlatform());
        connection.setRequestProperty("Content-Type", "application/json");
        if (getAppKey() != null) connection.setRequestProperty("X-SIQ-AppKey", getAppKey());
        if (getAccessKey() != null) connection.setRequestProperty("X-SIQ-AccessKey", getAccessKey());
    }

    public static void applyHeaders(HttpURLConnection connection) {
        addHeaders(connection);
    }

    public static void setHeaders(HttpURLConnection connection) {
        addHeaders(connection);
    }

    // ---- the app's settings from the server (pref "android_channel")

    /** The app's settings and departments, as the server gave them at init. */
    public static Hashtable getChatData() {
        String channel = pref("android_channel");
        return channel == null ? null : (Hashtable) JsonUtils.parse(channel);
    }

    public static Hashtable getConfig() {
        return getChatData();
    }

    static Object getConfigValue(String key) {
        Hashtable data = getChatData();
        return data == null ? null : data.get(key);
    }

    static boolean setting(String key, boolean fallback) {
        Object value = getConfigValue(key);
        return value == null ? fallback : toBoolean(value);
    }

    /** Chat is on for the app; whether the visitor was blocked is isChatRestricted's. */
    public static boolean isChatEnabled() {
        return isInitialized() && setting("chat_enabled", true);
    }

    public static boolean isSdkEnabled() {
        return isChatEnabled();
    }

    /** The visitor was blocked by an operator. */
    public static boolean isChatRestricted() {
        SharedPreferences prefs = UiUtils.getPreferences();
        return prefs != null && prefs.getBoolean("embednotallowed", false);
    }

    /** Chat can be started: a department is online, or offline messages are taken. */
    public static boolean isChatAllowed() {
        return isOnline() || isOfflineMessageEnabled();
    }

    public static boolean isChatAvailable() {
        return isChatAllowed();
    }

    /** An operator of some department is online (the last presence answer). */
    public static boolean isOnline() {
        SharedPreferences prefs = UiUtils.getPreferences();
        return prefs != null && prefs.getBoolean("embedstatus", false);
    }

    public static boolean isArticlesEnabled() {
        return isInitialized() && setting("articles_enabled", true);
    }

    public static boolean isOfflineMessageEnabled() {
        return setting("offline_message", true);
    }

    public static boolean isMultipleChatsEnabled() {
        return setting("multiple_chats", false);
    }

    public static boolean isFeedbackEnabled() {
        return setting("feedback", true);
    }

    public static boolean isRatingEnabled() {
        return setting("rating", true);
    }

    /** Ending a chat asks the visitor first. */
    public static boolean isConfirmationRequired() {
        return setting("end_chat_confirmation", true);
    }

    /** Departments take chats into their queue while their operators are busy. */
    public static boolean isEnabled() {
        return setting("queue", true);
    }

    /** Minutes a visitor waits for an operator before the offline message is offered; 0 for none. */
    public static int getWaitingTime() {
        return toInt(getConfigValue("waiting_time"));
    }

    public static int getWaitingTimeLimit() {
        return getWaitingTime();
    }

    public static long getWaitingTimerDuration() {
        return getWaitingTime();
    }

    public static int convertWaitingTime(int minutes) {
        return minutes * 60;
    }

    /** Seconds left of a wait of totalSeconds that started at startTime (the sync clock). */
    public static int getRemainingSeconds(int totalSeconds, long startTime) {
        return totalSeconds - (int) ((ChatSyncUtil.getTimeSinceSync() - startTime) / 1000);
    }

    /** Minutes left before an idle chat is ended, as last told by the server; 0 for none. */
    public static int getEndChatTimer(String chatId) {
        return UiUtils.getPreferences().getInt("endchat_timer_" + chatId, 0);
    }

    /** Chats may be started by the operator's trigger (proactive chats). */
    public static boolean isProactiveEnabled() {
        return setting("proactive", false);
    }

    public static boolean isProactiveChatActive() {
        return isProactiveEnabled();
    }

    /** The bot's context questions were answered; the chat goes on to the form or an operator. */
    public static void onContextCompleted() {
        UiUtils.getPreferences().edit().putBoolean("context_completed", true).apply();
    }

    /** The visitor's text waiting while the form is filled in. */
    public static String getFormInput() {
        ChatSession session = getOpenChat();
        return session != null ? session.currentMessage : null;
    }

    public static boolean shouldRetainContext() {
        return setting("retain_context", false);
    }

    public static String getArticlesTitle() {
        return LiveChatRuntime.applicationManager.context.getString(R.string.livechat_common_article);
    }

    // ---- stored conversations and messages

    static ContentResolver resolver() {
        return LiveChatRuntime.applicationManager.context.getContentResolver();
    }

    static ChatSession findChat(String selection, String[] args) {
        try (Cursor cursor = resolver().query(ZohoLDContract.Conversations.CONTENT_URI, null, selection, args, "LMTIME DESC")) {
            return cursor != null && cursor.moveToFirst() ? new ChatSession(cursor) : null;
        }
    }

    /** The conversation with this chat id. */
    public static ChatSession getChat(String chatId) {
        return chatId == null ? null : findChat("CHATID=?", new String[]{chatId});
    }

    public static ChatSession getChatSession(String chatId) {
        return getChat(chatId);
    }

    public static ChatSession getSession(String chatId) {
        return getChat(chatId);
    }

    public static ChatSession getChatByConversationId(String conversationId) {
        return conversationId == null ? null : findChat("CONVID=?", new String[]{conversationId});
    }

    /** The conversation whose realtime channel (RCHATID) is this. */
    public static ChatSession getChatByChannelId(String channelId) {
        return findChat("RCHATID=?", new String[]{channelId});
    }

    /** A chat id as the store keeps it: a realtime channel id is mapped to its chat. */
    public static String normalizeChatId(String chatId) {
        ChatSession session = chatId == null ? null : getChatByChannelId(chatId);
        return session != null ? session.chatId : chatId;
    }

    /** The latest conversation that is still open (waiting, with an operator or in the form). */
    public static ChatSession getOpenChat() {
        return findChat("STATUS IN (1,2,5,7)", null);
    }

    public static ChatSession getCurrentSession() {
        return getOpenChat();
    }

    public static boolean hasActiveChat() {
        return getOpenChat() != null;
    }

    /** A stored conversation opens without a network. */
    public static boolean isChatCached(ChatSession session) {
        return session != null && session.chatId != null;
    }

    public static boolean isChatAvailableOffline(ChatSession session) {
        return isChatCached(session);
    }

    /** A device connection to the chat server is possible. */
    public static boolean isConnected() {
        return LiveChatRuntime.applicationManager != null && UiUtils.isNetworkAvailable();
    }

    /** The visitor has a session (the SDK was initialised in this process). */
    public static boolean isSessionActive() {
        return getSessionId() != null;
    }

    /** The visitor is answering a conversation-type pre-chat form. */
    public static boolean isRequestActive(ChatForm form) {
        return form != null && "conversation".equalsIgnoreCase(form.type);
    }

    /** Conversations are kept in step with the server when the visitor may have several. */
    public static boolean isSyncEnabled() {
        return isMultipleChatsEnabled();
    }

    /** A sync of the conversation list was asked for and has not run yet. */
    public static boolean isSyncPending() {
        return LiveChatRuntime.applicationManager != null && LiveChatRuntime.applicationManager.pendingSync;
    }

    /**
     * Fetches the visitor's conversations (GET .../visitors/{id}/conversations) and stores each, so
     * the conversation list shows them; conversations the device already has keep their messages.
     */
    public static void syncConversations() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new java.net.URL(com.zoho.livechat.android.constants.UrlUtil.getBaseUrl()
                    + String.format("/visitor/v2/%1$s/visitors/%2$s/conversations", getScreenName(), getVisitorId())).openConnection();
            addHeaders(con);
            if (con.getResponseCode() != 200) return;
            Hashtable reply = (Hashtable) JsonUtils.parse(io.StreamUtil.readString(con.getInputStream()));
            for (Object item : (ArrayList) reply.get("data")) {
                Hashtable data = (Hashtable) item;
                String conversationId = asString(data.get("id"));
                ChatSession session = getChatByConversationId(conversationId);
                if (session == null) session = new ChatSession(asString(data.get("chat_id")), conversationId, 1);
                session.chatId = asString(data.get("chat_id"));
                session.status = toInt(data.get("status"));
                session.currentMessage = asString(data.get("question"));
                session.lastModifiedTime = toLong(data.get("last_modified_time"));
                session.departmentName = asString(data.get("department_name"));
                session.attenderName = asString(data.get("attender_name"));
                session.attenderId = asString(data.get("attender_id"));
                if (data.get("last_message") != null) session.lastMessage = JsonUtils.toJson(data.get("last_message"));
                session.visitorId = getVisitorId();
                com.zoho.livechat.android.provider.CursorUtility.saveConversation(resolver(), session, true);
            }
            if (LiveChatRuntime.applicationManager != null) LiveChatRuntime.applicationManager.setPendingSync(false);
        } catch (Exception e) {
            boolean debugLogging = SdkState.debugLogging;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /** Drops the messages shown before they were stored. */
    public static void clearChatCache() {
        SdkState.pendingArticles.clear();
    }

    /** Forgets the push registration, so it is made again at the next init. */
    public static void restartPushRegistration() {
        SharedPreferences prefs = UiUtils.getPreferences();
        if (prefs != null) prefs.edit().remove("pushstatus").apply();
    }

    /**
     * A message of the conversation arrived before it is stored: the conversation moves to the top
     * of the list with the message's time.
     */
    public static void addMessage(String conversationId, String chatId, long time, String sender, String dname, ChatMessage2 meta, boolean notify) {
        ChatSession session = getChat(chatId);
        if (session == null) return;
        session.lastModifiedTime = time;
        com.zoho.livechat.android.provider.CursorUtility.saveConversation(resolver(), session, notify);
    }

    /** The visitor's session (null before init). */
    public static String getSession() {
        return getSessionId();
    }

    static ChatMessage findMessage(String selection, String[] args, String order) {
        try (Cursor cursor = resolver().query(ZohoLDContract.Messages.CONTENT_URI, null, selection, args, order)) {
            return cursor != null && cursor.moveToFirst() ? new ChatMessage(cursor) : null;
        }
    }

    public static ChatMessage getMessage(String msgId) {
        return findMessage("MSGID=?", new String[]{msgId}, null);
    }

    public static ChatMessage getLastMessage(String chatId) {
        return findMessage("CHATID=? AND TYPE!=5", new String[]{chatId}, "STIME DESC");
    }

    /** The first message of a conversation: the visitor's question. */
    public static ChatMessage getFirstMessage(String conversationId) {
        return findMessage("CONVID=?", new String[]{conversationId}, "STIME ASC");
    }

    /** The question a conversation was opened with. */
    public static String getQuestion(String conversationId) {
        ChatSession session = getChatByConversationId(conversationId);
        return session == null ? null : session.currentMessage;
    }

    /** Asks the chat screen showing this chat to reload its messages. */
    public static void refreshChat(String chatId) {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", chatId);
        LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
    }

    /** Shows a bot's typing row in the chat until removeTypingMessage. */
    public static void addTypingMessage(String conversationId, String chatId, long time, String sender, String dname, ChatMessage2 meta, boolean isBot) {
        ChatMessage typing = new ChatMessage(conversationId, chatId, sender, dname, "typing_" + chatId, time, time, 23, null,
                ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), isBot, null, null, null);
        com.zoho.livechat.android.provider.CursorUtility.saveMessage(resolver(), typing);
    }

    public static void removeTypingMessage(String chatId) {
        resolver().delete(ZohoLDContract.Messages.CONTENT_URI, "MSGID=?", new String[]{"typing_" + chatId});
        refreshChat(chatId);
    }

    /** Unread messages of all conversations, for the launcher's badge. */
    public static int getUnreadCount() {
        try (Cursor cursor = resolver().query(ZohoLDContract.Conversations.CONTENT_URI, new String[]{"SUM(UNREAD_COUNT)"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Clears every conversation's unread count. */
    public static void clearUnreadCounts() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("UNREAD_COUNT", 0);
        resolver().update(ZohoLDContract.Conversations.CONTENT_URI, values, null, null);
    }

    // ---- articles

    public static ArrayList<Article> getArticles(String categoryId) {
        ArrayList<Article> articles = new ArrayList<>();
        try (Cursor cursor = resolver().query(ZohoLDContract.Articles.CONTENT_URI, null, categoryId == null ? null : "CATEGORY_ID=?",
                categoryId == null ? null : new String[]{categoryId}, "ARTICLE_MESSAGE ASC")) {
            while (cursor != null && cursor.moveToNext()) articles.add(new Article(cursor));
        }
        return articles;
    }

    /** Stored articles whose title holds the query; a search stores what the server found first. */
    public static ArrayList<Article> searchArticles(String query) {
        ArrayList<Article> articles = new ArrayList<>();
        try (Cursor cursor = resolver().query(ZohoLDContract.Articles.CONTENT_URI, null, "ARTICLE_MESSAGE LIKE ?", new String[]{"%" + query + "%"}, "ARTICLE_MESSAGE ASC")) {
            while (cursor != null && cursor.moveToNext()) articles.add(new Article(cursor));
        }
        return articles;
    }

    public static Article getArticle(String articleId) {
        try (Cursor cursor = resolver().query(ZohoLDContract.Articles.CONTENT_URI, null, "ARTICLE_ID=?", new String[]{articleId}, null)) {
            return cursor != null && cursor.moveToFirst() ? new Article(cursor) : null;
        }
    }

    public static ArrayList<ArticleCategory> getArticleCategories() {
        ArrayList<ArticleCategory> categories = new ArrayList<>();
        try (Cursor cursor = resolver().query(ZohoLDContract.ArticleCategories.CONTENT_URI, null, null, null, "CATEGORY_NAME ASC")) {
            while (cursor != null && cursor.moveToNext()) categories.add(new ArticleCategory(cursor));
        }
        return categories;
    }

    /** Remembers an opened article first in the recently viewed list (pref "articles_recently_view"). */
    public static void onArticleOpened(String articleId) {
        SharedPreferences prefs = UiUtils.getPreferences();
        if (prefs == null || articleId == null) return;
        ArrayList ids = (ArrayList) JsonUtils.parse(prefs.getString("articles_recently_view", null));
        if (ids == null) ids = new ArrayList();
        ids.remove(articleId);
        ids.add(0, articleId);
        while (ids.size() > 5) ids.remove(ids.size() - 1);
        prefs.edit().putString("articles_recently_view", JsonUtils.toJson(ids)).apply();
    }

    // ---- UI helpers

    public static void openUrl(String url) {
        openUrl(LiveChatRuntime.applicationManager.context, url);
    }

    /** Opens a link in the browser; a link without scheme is taken as http. */
    public static void openUrl(Context context, String url) {
        if (url == null) return;
        Uri uri = Uri.parse(url.contains("://") || url.startsWith("mailto:") || url.startsWith("tel:") ? url : "http://" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLink(String url) {
        openUrl(url);
    }

    /** Opens the chat of the conversation on its feedback message. */
    public static void openFeedback(Context context, ChatSession session) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chid", session.chatId);
        intent.putExtra("feedback", true);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showSoftKeyboard(Context context) {
        showKeyboard(context);
    }

    /** A copy of the drawable tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        return getTintedDrawable(context, drawableId, color);
    }

    public static Drawable getVectorDrawable(Context context, int drawableId, int color) {
        return getTintedDrawable(context, drawableId, color);
    }

    /** Gives a view the SDK's ripple as its background. */
    public static void setClickableBackground(View view) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.salesiq_ripple));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** "HH:mm" text of a time of day given as "HH:mm" or epoch millis. */
    public static String formatTime(String time) {
        if (time == null) return "";
        if (time.matches("\\d{9,}")) return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(Long.parseLong(time)));
        return time;
    }

    /** A size in bytes as "12 B", "3.4 KB", "1.2 MB". */
    public static String formatFileSize(String bytes) {
        double size = toLong(bytes);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? ((long) size) + " " + units[0] : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Days from today in an offset such as "+3" or "-1"; 0 for anything else. */
    public static int parseDayOffset(String offset) {
        return toInt(offset == null ? null : offset.replace("+", ""));
    }

    /** Millis of a date-time given as epoch millis or "yyyy-MM-dd[ HH:mm]"; now if unparsable. */
    public static long parseDateMillis(String date) {
        if (date == null) return System.currentTimeMillis();
        if (date.matches("\\d{9,}")) return Long.parseLong(date);
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (Exception ignored) {
            }
        }
        return System.currentTimeMillis();
    }

    public static double parseCoordinate(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text of the feedback row: the rating asked for, or the comment given. */
    public static CharSequence getFeedbackText(Context context, ChatSession session) {
        return context.getString(R.string.livechat_feedback_ask_rating);
    }

    /** The line that tells the visitor the rating given: 1 bad, 2 okay, 3 good. */
    public static String getRatingText(Context context, int rating) {
        return context.getString(rating == 1 ? R.string.siq_rated_sad : rating == 2 ? R.string.siq_rated_neutral : R.string.siq_rated_happy);
    }

    /** The length of a video file as m:ss. */
    public static String getVideoDuration(java.io.File file) throws Exception {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            long seconds = Long.parseLong(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } finally {
            retriever.release();
        }
    }

    /** Lays the view out right to left in a right-to-left locale. */
    public static void adjustLayoutDirection(View view) {
        view.setLayoutDirection(DeviceUtils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    public static String normalize(CharSequence text) {
        return text == null ? null : text.toString().trim();
    }

    public static boolean isBotSender(String sender) {
        return sender != null && sender.startsWith("b");
    }
}
