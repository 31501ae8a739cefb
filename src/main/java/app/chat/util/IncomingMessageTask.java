/*
 * Processes one incoming sync message map on a worker thread. When its meta carries a typing
 * delay, the task shows a typing placeholder, waits, removes it and then hands the message to
 * SyncMessageHandler. Without a delay, the message is handed over at once. Type 12, or a meta
 * containing operation_user, goes to handleOperationMessage; type 20 goes to handleMessage; other
 * types are dropped.
 */
package app.chat.util;

import android.content.Intent;

import app.chat.ChatMessage2;
import app.chat.ChatSession;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.sync.ChatSyncUtil;

import java.util.Hashtable;

public final class IncomingMessageTask implements Runnable {
	
	public final Hashtable data;
	
	public IncomingMessageTask(final Hashtable data) {
		this.data = data;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		Hashtable message = data;
		ChatSession chat = StringUtils.getChat(StringUtils.normalizeChatId(StringUtils.asString(message.get("chid"))));
		// Messages for an unknown chat, or messages without meta, are ignored.
		if(chat == null) return;

		String senderId = StringUtils.asString(message.get("sender"));
		String senderName = StringUtils.asString(message.get("dname"));
		long time = MapValues.getLong(message, "time");
		if(!message.containsKey("meta")) return;
		Hashtable<String, Object> metaData = (Hashtable<String, Object>) message.get("meta");
		if (metaData == null) return;
		ChatMessage2 cmsg = new ChatMessage2(metaData);
		// typingDelay counts seconds. A delay of 2 shows the typing row, sleeps 2000 ms,
		// dispatches the message, then holds the thread another 1000 ms before returning.
		if (cmsg.typingDelay * 1000 > 0) {
			StringUtils.addTypingMessage(chat.conversationId, chat.chatId, time, senderId, senderName, cmsg, true);
			Intent intent = new Intent("receivelivechat");
			// refreshchatlist lets the UI show the typing entry before the wait begins.
			intent.putExtra("message", "refreshchatlist");
			intent.putExtra("chid", chat.chatId);
			LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
			try {
				Thread.sleep(cmsg.typingDelay * 1000);
			} catch (InterruptedException e) {
				boolean debug = SdkState.debugLogging;
				// This restores the interrupt flag, so the later sleep returns at once while the
				// remaining steps still run.
				Thread.currentThread().interrupt();
			}
			StringUtils.removeTypingMessage(chat.chatId);
			int messageType = StringUtils.toInt(message.get("mtype"));
			if (messageType == 12 || metaData.containsKey("operation_user")) {
				ChatSyncUtil.syncThread.getClass();
				SyncMessageHandler.handleOperationMessage(message);
			} else if (messageType == 20) {
				ChatSyncUtil.syncThread.getClass();
				SyncMessageHandler.handleMessage(message);
			}
			try {
				// The thread is held for half the typing delay after dispatching.
				Thread.sleep((cmsg.typingDelay * 1000) / 2);
			} catch (InterruptedException e) {
				boolean debug = SdkState.debugLogging;
				Thread.currentThread().interrupt();
			}
			return;
		}
		int messageType = MapValues.getInt(message, "mtype");
		if (messageType == 12 || metaData.containsKey("operation_user")) {
			ChatSyncUtil.syncThread.getClass();
			SyncMessageHandler.handleOperationMessage(message);
		} else if (messageType == 20) {
			ChatSyncUtil.syncThread.getClass();
			SyncMessageHandler.handleMessage(message);
		}
	}
	
}
