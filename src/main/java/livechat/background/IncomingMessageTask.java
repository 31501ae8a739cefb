/*
 * Handles one incoming chat message, read from a Hashtable and filed under the temporary chat id
 * "trigger_temp_chid". run reads the sender, display name and sync time, and goes on only when a
 * meta map is present. storeMessage saves the message, increments the temporary session's unread
 * count, posts a TempChatMessageInserter to the main handler and broadcasts a refreshchat intent.
 * With a positive typing delay, a placeholder is first saved and announced, and the thread sleeps
 * before and after storing.
 */
package livechat.background;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import chat.sync.ChatSyncUtil;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.util.Hashtable;

public final class IncomingMessageTask implements Runnable {

	public final Hashtable data;
	public final String chid;

	/**
	 * Text, display name and message id come from the same data table that run reads, and the
	 * title parameter receives the chat id from run. The unread count is incremented and saved
	 * only when a session exists for the temporary id.
	 */
	public void storeMessage(ChatMessage2 chatMessage2, String title, String sender, long timestamp) {
		ContentResolver resolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
		String text = StringUtils.toSafeString(data.get("msg"));
		String dname = StringUtils.toSafeString(data.get("dname"));
		String msgid = StringUtils.toSafeString(data.get("msgid"));

		ChatMessage msg = new ChatMessage(title, "trigger_temp_chid", sender, dname, msgid, timestamp, timestamp, chatMessage2.resolveInputType(2), text, ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), true, null, null, chatMessage2);
		CursorUtility.saveMessage(resolver, msg);

		ChatSession session = StringUtils.getChatSession("trigger_temp_chid");
		if (session != null) {
			session.unreadCount++;
			Activity activity = com.zoho.livechat.android.LiveChatRuntime.applicationManager.activity;
			com.zoho.livechat.android.LiveChatRuntime.c_2.b();
			CursorUtility.INSTANCE.saveConversation(resolver, session, false);
		}

		com.zoho.livechat.android.LiveChatRuntime.applicationManager.mainHandler.post(
				new TempChatMessageInserter(
						sender,
						dname,
						text,
						timestamp,
						title
				)
		);

		Intent messageIntent = new Intent("receivelivechat");
		messageIntent.putExtra("message", "refreshchat");
		messageIntent.putExtra("chid", "trigger_temp_chid");
		z0.a_2.a(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).c(messageIntent);
	}

	public IncomingMessageTask(Hashtable data, String chid) {
		this.data = data;
		this.chid = chid;
	}

	@SuppressWarnings({"unchecked", "FieldCanBeLocal"})
	@Override
	public void run() {
		//Get sender's details
		String sender = StringUtils.toSafeString(data.get("sender"));
		String dname = StringUtils.toSafeString(data.get("dname"));

		//Get message time
		long currentTimeInMillis = ChatSyncUtil.getTimeSinceSync();

		if (data.containsKey("meta")) {
			Object metaObj = data.get("meta");
			// A meta value that is not a Hashtable throws ClassCastException here; a missing meta
			// key skips all work.
			Hashtable metaMap = (Hashtable) metaObj;
			if (metaMap != null) {
				ChatMessage2 chatMessage2 = new ChatMessage2(metaMap);
				// typingDelay is in seconds: 3 gives a 3000 ms wait before storing and 1500 ms
				// after it. Values above about 2.1 million overflow to a negative product and take
				// the immediate-store branch.
				int typingDelay = (chatMessage2.typingDelay * 1000);
				if (typingDelay > 0) {
					StringUtils.saveMessage(this.chid, "trigger_temp_chid", currentTimeInMillis, sender, dname, chatMessage2, true);
					Intent messageIntent = new Intent("receivelivechat");
					messageIntent.putExtra("message", "refreshchatlist");
					messageIntent.putExtra("chid", "trigger_temp_chid");
					z0.a_2.a(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).c(messageIntent);
					try {
						Thread.sleep(typingDelay);
					} catch (InterruptedException ex) {
						boolean debugLogging = SdkState.debugLogging;
						Thread.currentThread().interrupt();
					}
					StringUtils.removeSession("trigger_temp_chid");
					storeMessage(chatMessage2, this.chid, sender, currentTimeInMillis);
					try {
						Thread.sleep(typingDelay / 2);
					} catch (InterruptedException ex) {
						boolean debugLogging = SdkState.debugLogging;
						Thread.currentThread().interrupt();
					}
				} else {
					storeMessage(chatMessage2, this.chid, sender, currentTimeInMillis);
				}
			}
		}
	}
}
