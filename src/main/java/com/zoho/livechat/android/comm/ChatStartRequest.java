/*
 * Posts a conversation request on its own thread and, on a 200 answer, fills the shared
 * ChatSession with the server's ids and moves the stored conversation and its messages from the
 * old chat id to the new one. A non-200 answer or any exception instead marks the old chat id's
 * messages as failed. Both paths end in broadcast, which tells listeners the old and current chat
 * ids.
 */
package com.zoho.livechat.android.comm;

import android.content.ContentValues;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.ChatSession;
import app.chat.util.StringUtils;
import chat.sync.ChatSyncUtil;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import io.StreamUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import json.JsonUtils;

/**
 * Asks the server for a conversation with an operator for a stored conversation that has none yet
 * (chat id "temp_chid"): the conversation gets the server's ids and the waiting status, its
 * messages move to the new chat id, and the realtime channel starts.
 */
public final class ChatStartRequest extends Thread {
    public final ChatSession session;
    /**
     * Sent as session_id only when it is not null.
     */
    public final String sessionId;
    /** The chat started from a proactive trigger. */
    public final boolean proactive;
    /** The visitor asked again after leaving an offline message. */
    public final boolean reopen;

    public ChatStartRequest(ChatSession session, String sessionId, boolean proactive, boolean reopen) {
        this.session = session;
        this.sessionId = sessionId;
        this.proactive = proactive;
        this.reopen = reopen;
    }

    /** Sends the request on this thread's own thread. */
    public void send() {
        // Thread.start runs run() on a new thread. A second send on the same object throws
        // IllegalThreadStateException, so each request needs a new instance.
        start();
    }

    @Override
    public void run() {
        // Kept before anything changes, because success overwrites session.chatId. The delete,
        // both message updates, failed and broadcast still find rows by the old id.
        String oldChatId = session.chatId;
        try {
            // If no base URL was set, the string starts with "null" and has no protocol, so new
            // URL throws and the catch marks the messages failed.
            HttpURLConnection con = (HttpURLConnection) new URL(UrlUtil.getBaseUrl()
                    + String.format("/visitor/v2/%1$s/conversations", StringUtils.getScreenName())).openConnection();
            StringUtils.addHeaders(con);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            HashMap<String, Object> body = new HashMap<>();
            body.put("visitor_id", StringUtils.getVisitorId());
            body.put("question", session.currentMessage);
            // The optional fields are put only when present, so absent values leave their keys out
            // of the body.
            if (session.departmentId != null) body.put("department_id", session.departmentId);
            if (StringUtils.getName(true) != null) body.put("name", StringUtils.getName(true));
            if (LiveChatRuntime.VisitorContact.getEmail() != null) body.put("email", LiveChatRuntime.VisitorContact.getEmail());
            if (sessionId != null) body.put("session_id", sessionId);
            StreamUtil.writeMap(con.getOutputStream(), body);
            // Only 200 counts as success; any other code, 201 included, takes the failure path
            // after the error body is read and dropped.
            if (con.getResponseCode() != 200) {
                StreamUtil.readString(con.getErrorStream());
                failed(oldChatId);
                return;
            }
            // The answer must be an object with a "data" object. If "data" is missing, data.get
            // throws a NullPointerException, and a wrong type throws a ClassCastException; both
            // end in failed.
            Hashtable data = (Hashtable) ((Hashtable) JsonUtils.parse(StreamUtil.readString(con.getInputStream()))).get("data");
            session.conversationId = StringUtils.asString(data.get("id"));
            session.chatId = StringUtils.asString(data.get("chat_id"));
            session.visitorId = StringUtils.getVisitorId();
            session.status = 1;
            session.waitingForOperator = true;
            // -1 stands for no queue position in the answer.
            session.queuePosition = data.containsKey("queue_position") ? StringUtils.toInt(data.get("queue_position")) : -1;
            session.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
            // Drops the stored row of the old chat id that has no conversation id yet, so the save
            // below does not leave that row next to the new one.
            LiveChatRuntime.applicationManager.context.getContentResolver().delete(ZohoLDContract.Conversations.CONTENT_URI, "CHATID=? AND CONVID IS NULL", new String[]{oldChatId});
            CursorUtility.saveConversation(LiveChatRuntime.applicationManager.context.getContentResolver(), session, true);
            ContentValues values = new ContentValues();
            values.put("CHATID", session.chatId);
            values.put("CONVID", session.conversationId);
            values.put("STATUS", ZohoLDContract.MSGSTATUS.SENT.getValue());
            // Files (types 3, 4, 7, 38) move with the rest but keep their status: their upload
            // marks them sent. One picked while the conversation was asked for is uploaded now.
            LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=? AND TYPE NOT IN (3,4,7,38)", new String[]{oldChatId});
            // The second pass moves only the rows the first pass skipped, without touching STATUS.
            // For example, a text message gets the new CHATID and SENT in the first pass, while a
            // type-3 file keeps its STATUS and gets only CHATID and CONVID here.
            values.remove("STATUS");
            LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=?", new String[]{oldChatId});
            model.PendingAttachment pending = ChatSyncUtil.chatState;
            if (pending != null) {
                // Cleared before the enqueue, so a later request does not upload the same file
                // again.
                ChatSyncUtil.chatState = null;
                transfer.DownloadManager.getInstance().enqueue(session, pending.file, StringUtils.getMessage(String.valueOf(pending.time)), false);
            }
            ChatSyncUtil.startSync();
            broadcast(oldChatId);
        } catch (Exception e) {
            // Failure can come after some fields or rows have already changed. Only rows still
            // under oldChatId are marked failed.
            failed(oldChatId);
        }
    }

    /**
     * Sets FAILURE on every message of the chat id, whatever its current status, and then tells
     * the UI.
     */
    void failed(String chatId) {
        ContentValues values = new ContentValues();
        values.put("STATUS", ZohoLDContract.MSGSTATUS.FAILURE.getValue());
        LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=?", new String[]{chatId});
        broadcast(chatId);
    }

    void broadcast(String oldChatId) {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        // Holds the new id after success, and usually the unchanged old id after a failure.
        intent.putExtra("chid", session.chatId);
        intent.putExtra("oldchid", oldChatId);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
    }
}
