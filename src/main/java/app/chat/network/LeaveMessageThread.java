/*
 * Sends a visitor's leave-message request to the live chat server on its own thread and routes the
 * outcome into local storage or a UI broadcast. run() builds the leavemessage URL from the visitor
 * id, PUTs a map of visitor details plus the message, department and ack key, then branches on the
 * status code. A 200 reply is parsed and handed to ChatSyncUtil with the ack key. A 400 with error
 * code 1420 moves the local rows to a temporary chat id and starts a new chat request. Every other
 * outcome, including any exception, broadcasts onInvalidOperation and clears SdkState.isLoading.
 */
package app.chat.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.ChatSession;
import com.zoho.livechat.android.comm.ChatStartRequest;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.salesiqembed.ZohoSalesIQ;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;
import json.JsonUtils;
import io.StreamUtil;
import chat.sync.ChatSyncUtil;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

final public class LeaveMessageThread extends Thread {

    /**
     * These four values are set once in the constructor and only read by run() on the new thread.
     */
    public final String userId;
    public final String message;
    public final String departmentId;
    /**
     * Sent as ack_key, and on error 1420 it is also matched against the CONVID column of local
     * conversation and message rows, so that path changes only rows whose conversation id equals
     * this key.
     */
    public final String ackKey;

    public LeaveMessageThread(String userId, String message, String departmentId, String ackKey) {
        this.userId = userId;
        this.message = message;
        this.departmentId = departmentId;
        this.ackKey = ackKey;
    }

    @Override
    public void run() {
        String ukey = ackKey;
        HttpURLConnection connection = null;
        try {
            // %1$s takes the visitor id, so an id of v1 gives the base URL followed by
            // /visitor/v2/v1/conversations/leavemessage.
            String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/leavemessage", StringUtils.getVisitorId());

            URL url23 = new URL(url);
            connection = (HttpURLConnection) url23.openConnection();
            StringUtils.applyHeaders(connection);
            // 30-second connect and read timeouts. A timeout throws, and the catch below reports
            // it as a failure.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);

            connection.setRequestMethod("PUT");
            // setDoOutput must be set before getOutputStream below, or the request body cannot be
            // written.
            connection.setDoOutput(true);

            // Hashtable rejects null values, so each optional field below is added only after a
            // null check. A null userId throws NullPointerException here and ends in the catch
            // block's failure broadcast.
            Hashtable visitorData = new Hashtable();

            visitorData.put("user_id", userId);

            // The name must be non-null and not blank, while email, phone and the two uid values
            // only need to be non-null, so an empty email is still sent.
            if (StringUtils.getName(true) != null && !StringUtils.isBlank(StringUtils.getName(true))) {
                visitorData.put("name", StringUtils.getName(true));
            }
            if (com.zoho.livechat.android.LiveChatRuntime.VisitorContact.getEmail() != null) {
                visitorData.put("email", com.zoho.livechat.android.LiveChatRuntime.VisitorContact.getEmail());
            }
            if (com.zoho.livechat.android.LiveChatRuntime.VisitorContact.getPhone() != null) {
                visitorData.put("phone", com.zoho.livechat.android.LiveChatRuntime.VisitorContact.getPhone());
            }
            if (StringUtils.getAvUid() != null) {
                visitorData.put("avuid", StringUtils.getAvUid());
            }
            if (StringUtils.getCvUid() != null) {
                visitorData.put("cvuid", StringUtils.getCvUid());
            }
            String pageTitle = ZohoSalesIQ.Page.title(com.zoho.livechat.android.LiveChatRuntime.applicationManager.activity);
            if (pageTitle != null) {
                visitorData.put("page_title", pageTitle);
            }
            visitorData.put("platform", "Android");
            // Unlike visitorData, this HashMap accepts null values, so a null message or
            // departmentId is put without error.
            HashMap<String, Object> data = new HashMap<>();
            data.put("visitor", visitorData);
            data.put("app_id", StringUtils.getAppId());
            data.put("message", message);
            data.put("department_id", departmentId);
            data.put("ack_key", ukey);

            OutputStream os = connection.getOutputStream();
            StreamUtil.writeMap(os, data);

            // getResponseCode finishes sending the body and blocks until the reply arrives or the
            // read timeout fires.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                String returnStr = StreamUtil.readString(connection.getInputStream());
                Hashtable returnData = (Hashtable) JsonUtils.parse(returnStr);

                // The parsed reply is paired with the same ack key that went out in the request.
                ChatSyncUtil.updateLeaveMessage(returnData, ukey);

            } else if (responseCode == 400) {
                String errorStr = StreamUtil.readString(connection.getErrorStream());
                Hashtable errorData = (Hashtable) JsonUtils.parse(errorStr);
                // If the body has no error object, error is null and containsKey throws, which
                // leads to the catch block's broadcast. A missing code leaves code at 0, which
                // takes the generic failure branch.
                Hashtable error = (Hashtable) errorData.get("error");
                int code = 0;
                if (error.containsKey("code")) {
                    code = StringUtils.toInt(error.get("code"));
                }
                if (code == 1420) {
                    // Move the conversation to a temporary chat id and request the chat again
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
                    // Both updates write the same temporary id, first on conversations and then on
                    // messages. The session lookup below uses that same id.
                    values.put("CHATID", "temp_chid");
                    resolver.update(ZohoLDContract.Conversations.CONTENT_URI,
                            values, "CONVID=?",
                            new String[]{ukey});

                    values = new ContentValues();
                    values.put("CHATID", "temp_chid");
                    resolver.update(ZohoLDContract.Messages.CONTENT_URI,
                            values, "CONVID=?",
                            new String[]{ukey});

                    ChatSession ndc = StringUtils.getSession("temp_chid");
                    ChatStartRequest requestChat = new ChatStartRequest(ndc, StringUtils.getSessionId(), false, false);
                    requestChat.send();
                } else {
                    final Intent intent = new Intent("receivelivechat");
                    intent.putExtra("message", "onInvalidOperation");
                    LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
                    // Each failure path pairs the onInvalidOperation broadcast with resetting
                    // SdkState.isLoading to false.
                    SdkState.isLoading = false;
                }
            } else {
                // The error body is read only to drain it, and its content is discarded.
                StreamUtil.readString(connection.getErrorStream());
                final Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "onInvalidOperation");
                LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
                SdkState.isLoading = false;
            }
            if (SdkState.debugLogging) {
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            final Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", "onInvalidOperation");
            LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
            SdkState.isLoading = false;
            if (SdkState.debugLogging) {
            }
        } finally {
            // Runs after every path, including the 1420 retry and any exception, and skips the
            // call when openConnection never returned.
            if (connection != null) connection.disconnect();
        }
    }
}
