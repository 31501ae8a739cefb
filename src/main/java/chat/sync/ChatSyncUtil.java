/*
 * Keeps chat data in step with the server through static helpers that share one background worker,
 * a map of views keyed by activity, and the content provider's conversation and message tables.
 * startSync starts or resumes the worker. The other helpers write the server's replies into those
 * tables, then tell the UI through a local broadcast or ChatStorage.notifyChat. The UI is only
 * told after the rows are written, so whatever it reloads already holds the new values.
 */
package chat.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.zoho.livechat.android.provider.ZohoLDContract;

import app.chat.util.ChatStorage;
import app.chat.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class ChatSyncUtil {

    /**
     * One instance is shared by the whole process: startSync starts it once and only calls
     * resumeSync on later runs while it is alive.
     */
    public static final ChatStorage syncThread = new ChatStorage();
    /**
     * Keyed by an activity's hashCode, the same key releaseActivityViews removes by, so entries
     * must be stored under that key.
     */
    public static final HashMap<Integer, ViewGroup> activityViews = new HashMap<>();

    public static app.chat.ChatSession operationManager;
    public static com.zoho.livechat.android.comm.ChatStartRequest commManager;
    public static model.PendingAttachment chatState;
    /** The host's listener of SDK events. */
    public static events.EventHandler listener;
    public static boolean started = false;

    public static void startSync() {
        try {
            // All three checks must pass; otherwise the call does nothing and reports nothing.
            if (StringUtils.isInitialized() && StringUtils.isConnected() && StringUtils.isSessionActive()) {
                if (!syncThread.isAlive()) {
                    syncThread.start();
                } else {
                    ChatStorage.resumeSync();
                }
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean logEnabled = app.chat.util.SdkState.debugLogging;
            // Failures are only logged, so callers never learn that the worker did not start.
            Log.e("ZohoLiveDesk", e.toString());
        }
    }

    public static void markMessagesFailed(String mChid) {
        try {
            ContentValues updateMsgs = new ContentValues();
            updateMsgs.put("STATUS", Integer.valueOf(ZohoLDContract.MSGSTATUS.FAILURE.getValue()));
            // Only this chat's messages with a status at or below SENT and one of the four listed
            // types become FAILURE; messages with a higher status or another type keep theirs.
            com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, updateMsgs,
                    "CHATID =? AND  STATUS<=? and ( TYPE=? or TYPE=? or TYPE=? or TYPE=?)", new String[]{mChid, String.valueOf(ZohoLDContract.MSGSTATUS.SENT.getValue()), String.valueOf(3), String.valueOf(38), String.valueOf(4), String.valueOf(7)});
            // Sent after the update, so a receiver refreshing chat "chid" reads the failed
            // statuses.
            Intent reIntent = new Intent("receivelivechat");
            reIntent.putExtra("message", "refreshchat");
            reIntent.putExtra("chid", mChid);
            LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(reIntent);
        } catch (Exception e) {
            Log.e("ZohoLiveDesk", e.toString());
        }
    }

    public static Long getTimeSinceSync() {
        // A missing preference defaults to "0", so the result is then the full epoch time; with
        // stime "1000" and a clock of 5000 it returns 4000.
        String stime = UiUtils.getPreferences().getString("stime", String.valueOf(0));
        return System.currentTimeMillis() - Long.valueOf(stime);
    }

    /**
     * A left offline message was taken: the conversation stored under the ack key gets the
     * server's ids and the missed status (3), its messages the ids and SENT; a screen showing its
     * temporary chat id follows it to the server's.
     */
    public static void updateLeaveMessage(Hashtable reply, String ackKey) {
        // The reply must carry a "data" table; if it is missing, the failure is not caught here
        // and reaches the caller.
        Hashtable data = (Hashtable) reply.get("data");
        String conversationId = StringUtils.asString(data.get("id"));
        String chatId = StringUtils.asString(data.get("chat_id"));
        // Looked up before the updates below, because they replace CONVID ackKey with the server's
        // id.
        app.chat.ChatSession left = StringUtils.getChatByConversationId(ackKey);
        ContentValues conversation = new ContentValues();
        conversation.put("CONVID", conversationId);
        conversation.put("CHATID", chatId);
        conversation.put("STATUS", 3);
        // Both updates select rows by the old ackKey, so the conversation and its messages move to
        // the same new ids.
        com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Conversations.CONTENT_URI, conversation, "CONVID=?", new String[]{ackKey});
        ContentValues messages = new ContentValues();
        messages.put("CONVID", conversationId);
        messages.put("CHATID", chatId);
        messages.put("STATUS", ZohoLDContract.MSGSTATUS.SENT.getValue());
        com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, messages, "CONVID=?", new String[]{ackKey});
        // Passes the old chat id, or null when no session was found for ackKey.
        ChatStorage.notifyChat(chatId, left == null ? null : left.chatId);
    }

    /** A queue update of one conversation ({QUEUE_POSITION: n, ...}): its place is stored. */
    public static void updateQueue(Hashtable info, String chatId) {
        // Without a position, nothing is written.
        if (!info.containsKey("QUEUE_POSITION")) return;
        ContentValues values = new ContentValues();
        values.put("QUEUE_POSITION", StringUtils.toInt(info.get("QUEUE_POSITION")));
        // Every conversation row with this chat id gets the position.
        com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=?", new String[]{chatId});
    }

    /** Stores each waiting conversation's place in its queue ({conversation id: position}). */
    public static void updateQueuePositions(Hashtable positions) {
        for (Object key : positions.keySet()) {
            ContentValues values = new ContentValues();
            values.put("QUEUE_POSITION", StringUtils.toInt(positions.get(key)));
            // Keys are turned into strings, so keys of any type are matched against CONVID as
            // text.
            com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Conversations.CONTENT_URI, values, "CONVID=?", new String[]{String.valueOf(key)});
            app.chat.ChatSession session = StringUtils.getChatByConversationId(String.valueOf(key));
            // Only conversations that have a session get a notification; the stored position is
            // written either way.
            if (session != null) ChatStorage.notifyChat(session.chatId);
        }
    }

    public static void releaseActivityViews(Activity activity) {
        // A null activity is ignored; otherwise the entry stored under its hashCode is dropped.
        if (activity != null) {
            activityViews.remove(Integer.valueOf(activity.hashCode()));
        }
    }
}
