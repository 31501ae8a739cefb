package app.chat.util;

import android.content.ContentValues;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.comm.LiveChatAdapter;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import io.StreamUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import json.JsonUtils;

/**
 * The realtime channel: while the visitor has an open conversation it asks the server for the
 * visitor's events (long polling) and hands them on: messages to SyncMessageHandler, operator
 * events to LiveChatAdapter.eventHandler. Without an open conversation it waits for resumeSync().
 */
public final class ChatStorage extends Thread {

    /** 0 idle, 1 polling, 2 waiting for an open conversation. */
    public static volatile int state;
    /** Id of the last event received; the next poll asks for the ones after it. */
    static volatile long lastEventId;
    static final Object lock = new Object();

    public ChatStorage() {
        super("siq-sync");
        setDaemon(true);
    }

    /** Wakes the channel after a conversation was opened. */
    public static void resumeSync() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Forgets where the channel was, so the next poll starts from the server's first event. */
    public static void reset() {
        lastEventId = 0;
        resumeSync();
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (LiveChatRuntime.applicationManager == null || !StringUtils.hasActiveChat()) {
                    state = 2;
                    LiveChatAdapter.connectionStatus = LiveChatAdapter.Status.DISCONNECTED;
                    synchronized (lock) {
                        lock.wait(2000);
                    }
                    continue;
                }
                state = 1;
                poll();
            } catch (Exception e) {
                LiveChatAdapter.connectionStatus = LiveChatAdapter.Status.DISCONNECTED;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    return;
                }
            }
        }
    }

    void poll() throws Exception {
        String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/visitors/%2$s/events", StringUtils.getScreenName(), StringUtils.getVisitorId())
                + "?from=" + lastEventId;
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        StringUtils.addHeaders(con);
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        if (con.getResponseCode() != 200) {
            StreamUtil.readString(con.getErrorStream());
            throw new IllegalStateException("events " + con.getResponseCode());
        }
        LiveChatAdapter.connectionStatus = LiveChatAdapter.Status.CONNECTED;
        Hashtable reply = (Hashtable) JsonUtils.parse(StreamUtil.readString(con.getInputStream()));
        ArrayList events = (ArrayList) reply.get("data");
        for (Object item : events) {
            Hashtable event = (Hashtable) item;
            lastEventId = Math.max(lastEventId, StringUtils.toLong(event.get("id")));
            Hashtable data = (Hashtable) event.get("data");
            String type = StringUtils.asString(event.get("type"));
            if ("message".equals(type)) {
                SyncMessageHandler.handleMessage(data);
            } else if ("event".equals(type)) {
                LiveChatAdapter.eventHandler.handleEvent(StringUtils.toInt(event.get("action")), data);
            } else if ("queue".equals(type)) {
                app.chat.network.QueuePositionThread thread = new app.chat.network.QueuePositionThread(openConversationIds());
                thread.run();
            }
        }
    }

    static ArrayList<String> openConversationIds() {
        ArrayList<String> ids = new ArrayList<>();
        try (android.database.Cursor cursor = LiveChatRuntime.applicationManager.context.getContentResolver().query(ZohoLDContract.Conversations.CONTENT_URI, new String[]{"CONVID"},
                "STATUS IN (1,5) AND CONVID IS NOT NULL", null, null)) {
            while (cursor != null && cursor.moveToNext()) ids.add(cursor.getString(0));
        }
        return ids;
    }

    /** The conversation of this chat ended: it is marked ended (status 4) and the screen told. */
    public static void sendEndedEvent(String chatId) {
        ContentValues values = new ContentValues();
        values.put("STATUS", 4);
        LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=?", new String[]{chatId});
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", chatId);
        intent.putExtra("ended", true);
        LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
    }

    /** Stops following a chat: its typing row goes. */
    public static void removeChat(String chatId) {
        LiveChatRuntime.applicationManager.context.getContentResolver().delete(ZohoLDContract.Messages.CONTENT_URI, "CHATID=? AND TYPE=23", new String[]{chatId});
    }

    /** Stores a fetched transcript's messages under the chat. */
    public void saveTranscript(String chatId, String channelId, ArrayList<Hashtable<String, String>> messages) {
        ChatSession session = StringUtils.getChat(chatId);
        for (Hashtable message : messages) {
            message.put("chid", chatId);
            if (session != null && session.conversationId != null) message.put("convid", session.conversationId);
            SyncMessageHandler.store(message);
        }
        notifyChat(chatId);
    }

    /** Tells the chat screen and the conversation list that the chat changed. */
    public static void notifyChat(String chatId) {
        notifyChat(chatId, null);
    }

    /** As notifyChat(chatId), for a chat that had the id oldChatId until now: a screen showing that id follows it. */
    public static void notifyChat(String chatId, String oldChatId) {
        for (String message : new String[]{"refreshchat", "refreshchatlist"}) {
            Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", message);
            intent.putExtra("chid", chatId);
            intent.putExtra("oldchid", oldChatId);
            LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
        }
    }
}
