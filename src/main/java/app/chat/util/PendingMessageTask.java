/*
 * Holds a message that is first shown as pending and then persisted. The constructor builds the
 * message with status DELIVERED and adds it at once to the shared pending list. run() adds it to
 * the chat, asks for a chat list refresh, waits 1.5 s, saves it, removes it from the pending list
 * and refreshes the chat. When a field name is given, run() also copies the matching visitor
 * detail from preferences onto the conversation. Its two sleeps block whichever thread runs it for
 * about three seconds.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.Intent;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import chat.sync.UiUtils;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;

public final class PendingMessageTask implements Runnable {
    public final long timestamp;
    public Intent intent;
    public final String chatId;
    public final String content;
    public final String messageId;
    public final String senderName;
    public final ChatMessage2 visitor;
    public final ChatMessage pendingMessage;
    public final String fieldName;
    public final boolean notify;

    public PendingMessageTask(String messageInfo, long timestamp, String messageId, String chatId, String senderName,
                       ChatMessage2 details, int messageType, String fieldName, boolean isAttachment, String content) {
        this.chatId = chatId;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.senderName = senderName;
        this.content = content;
        this.visitor = details;
        this.fieldName = fieldName;
        // The isAttachment argument is kept as notify and passed as the last argument to
        // StringUtils.addMessage.
        this.notify = isAttachment;

        int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
        String timeString = String.valueOf(timestamp);
        pendingMessage = new ChatMessage(messageId, chatId, content, senderName, timeString, timestamp, timestamp, messageType, messageInfo, status, isAttachment, null, null, details);
        // Added at construction rather than in run(), so the message sits in the pending list even
        // before the task runs. run() removes it only after saving.
        SdkState.pendingArticles.add(pendingMessage);
    }

    @Override
    public void run() {
        ChatMessage pendingMessage = this.pendingMessage;
        String chatId = this.chatId;
        StringUtils.addMessage(messageId, chatId, timestamp, content, senderName, visitor, notify);

        // refresh chat list
        intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchatlist");
        intent.putExtra("chid", chatId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);

        try {
            // If this sleep is interrupted, the catch below skips the save, the pending-list
            // removal and the chat refresh, so the message stays in the pending list.
            Thread.sleep(1500);

            StringUtils.refreshChat(chatId);
            ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
            CursorUtility.saveMessage(contentResolver, pendingMessage);
            SdkState.pendingArticles.remove(pendingMessage);

            String field = fieldName;
            if (field != null) {
                // store visitor name, email and other details
                String value = null;
                // Field names match case-insensitively, and any other name stores nothing. Only a
                // blank name is turned into null. An email or phone value is stored whenever it is
                // non-null, even if empty.
                if (field.equalsIgnoreCase("visitor_name")) {
                    value = UiUtils.getPreferences().getString("livechatname", null);
                    if (StringUtils.isEmpty(value)) {
                        value = null;
                    }
                } else if (field.equalsIgnoreCase("visitor_email")) {
                    value = UiUtils.getPreferences().getString("livechatemail", null);
                } else if (field.equalsIgnoreCase("visitor_phone")) {
                    value = UiUtils.getPreferences().getString("livechatphone", null);
                }
                if (value != null) {
                    final ChatSession object = StringUtils.getChat(chatId);
                    if (object != null) {
                        // The chosen detail replaces the conversation's visitorInfo before the
                        // conversation is saved.
                        object.visitorInfo = value;
                        CursorUtility.INSTANCE.saveConversation(contentResolver, object, false);
                    }
                }
            }

            intent = new Intent("receivelivechat");
            intent.putExtra("message", "refreshchat");
            intent.putExtra("chid", chatId);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
        } catch (InterruptedException e) {
            if (SdkState.debugLogging) {
            }
        }
        try {
            // A second 1.5 s pause after the final refresh. It is taken even when the first sleep
            // was interrupted.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            if (SdkState.debugLogging) {
            }
        }
    }
}
