/*
 * Sends one visitor chat message to a conversation's messages endpoint on a background thread and
 * mirrors progress in the local messages table. The message is marked ONPROGRESS before the body
 * is written, SENT on a 204 reply, and FAILURE on any other reply or on an exception. Every status
 * change goes through updateMessageStatus, which also broadcasts a refresh for this chat. When the
 * error code in the reply means the conversation has already ended, a RetryThread is started with
 * this chat's data and a kind-0 ConversationEndTask. A null conversation id makes run() a no-op
 * and leaves the message status untouched.
 */
package app.chat.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import app.chat.ChatMessage;
import app.chat.network.ErrorCodes;
import io.StreamUtil;
import json.JsonUtils;
import app.chat.util.RetryThread;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.constants.SalesIQConstants;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class MessageSendThread extends Thread {
    public final String chatId;
    public final String conversationId;
    public final ChatMessage message;
    /**
     * Optional extra data. When it is non-null, JsonUtils.toJson turns it into the "meta" field of
     * the request.
     */
    public final Hashtable meta;

    /**
     * The parameter order differs from the field order: chat id, message, meta, then conversation
     * id last.
     */
    public MessageSendThread(String chatId, ChatMessage chatMessage, Hashtable hashtable, String conversationId) {
        this.chatId = chatId;
        this.message = chatMessage;
        this.meta = hashtable;
        this.conversationId = conversationId;
    }

    /**
     * Sets STATUS on every row whose MSGID matches, then sends a "receivelivechat" intent carrying
     * "refreshchat" and this chat id through LocalBroadcastManager.
     */
    public final void updateMessageStatus(String msgId, ZohoLDContract.MSGSTATUS msgstatus) {
        ContentResolver contentResolver = LiveChatRuntime.applicationManager.context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATUS", Integer.valueOf(msgstatus.getValue()));
        // Rows are matched on MSGID, the same id sent as client_message_id. If no row matches,
        // nothing changes, but the broadcast still goes out.
        contentResolver.update(ZohoLDContract.Messages.CONTENT_URI, contentValues, "MSGID=?", new String[]{msgId});
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", this.chatId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
    }

    @Override
    public final void run() {
        ChatMessage chatMessage = this.message;
        String conversation = this.conversationId;
        if (conversation != null) {
            try {
                String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/messages", StringUtils.getScreenName(), conversation);
                boolean debug = SdkState.debugLogging;
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.addRequestProperty("X-SIQ-Channel", "android");
                httpURLConnection.addRequestProperty("Content-Type", "application/json");
                httpURLConnection.addRequestProperty("X-Mobilisten-Version", "339");
                httpURLConnection.setRequestProperty("X-Mobilisten-Version-Name", "4.4.0");
                httpURLConnection.setRequestProperty("X-Mobilisten-Platform", StringUtils.getPlatform());
                // The status is set only after the connection has been opened and configured. A
                // failure before this point goes straight to FAILURE in the catch block.
                updateMessageStatus(chatMessage.msgId, ZohoLDContract.MSGSTATUS.ONPROGRESS);
                HashMap hashMap = new HashMap();
                hashMap.put("text", chatMessage.text);
                hashMap.put("client_message_id", chatMessage.msgId);
                // getSessionId() is called twice, and session_id is omitted when it returns null.
                if (StringUtils.getSessionId() != null) {
                    hashMap.put("session_id", StringUtils.getSessionId());
                }
                Hashtable hashtable = this.meta;
                if (hashtable != null) {
                    hashMap.put("meta", JsonUtils.toJson(hashtable));
                }
                StreamUtil.writeMap(httpURLConnection.getOutputStream(), hashMap);
                // 204 is the only success code. Any other code, including other 2xx codes, is
                // treated as a failure.
                if (httpURLConnection.getResponseCode() == 204) {
                    updateMessageStatus(chatMessage.msgId, ZohoLDContract.MSGSTATUS.SENT);
                } else {
                    // FAILURE is recorded before the error body is read. If reading or parsing
                    // that body throws, the catch block sets FAILURE again and no RetryThread
                    // starts.
                    updateMessageStatus(chatMessage.msgId, ZohoLDContract.MSGSTATUS.FAILURE);
                    // The server reports the conversation as ended: start a RetryThread for this chat
                    if (ErrorCodes.parseErrorCode(StreamUtil.readString(httpURLConnection.getErrorStream())) == SalesIQConstants.Error.Codes.CONVERSATION_ALREADY_ENDED.code) {
                        RetryThread retryThread = new RetryThread(StringUtils.getAppKey(), StringUtils.getAccessKey(), new ConversationEndTask(0));
                        // chatData is assigned before start(), so the new thread sees it when it
                        // runs.
                        retryThread.chatData = StringUtils.getChat(this.chatId);
                        retryThread.start();
                    }
                }
            } catch (Exception e) {
                // Any exception in the send leaves the message marked FAILURE. The send itself is
                // not retried here.
                updateMessageStatus(chatMessage.msgId, ZohoLDContract.MSGSTATUS.FAILURE);
                ThreadPoolExecutor threadPoolExecutor = StringUtils.executor;
                boolean debug = SdkState.debugLogging;
            }
        }
    }
}
