/*
 * Waits the given number of seconds, then writes the closing rows of an ended chat to the message
 * store and broadcasts a refreshchat. When feedback or rating is enabled, the first row is a
 * feedback message under the fixed id feedback_message_id. An END_CHAT message always follows. If
 * a feedback row for the chat already exists, the task writes and broadcasts nothing.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import chat.sync.UiUtils;

import java.util.Hashtable;

public final class FeedbackMessageTask implements Runnable {
	
	public final long time;
	public final long delaySeconds;
	public final Context context;
	public final ChatSession chat;
	
	public FeedbackMessageTask(final long delaySeconds, final long time, final Context context, final ChatSession chat) {
		this.delaySeconds = delaySeconds;
		this.context = context;
		this.chat = chat;
		this.time = time;
	}
	
	@Override
	public final void run() {
		long time = this.time;
		try {
			// This blocks the calling thread for delaySeconds, so 5 waits 5000 ms. An interrupt
			// only ends the wait early, and the task carries on.
			Thread.sleep(delaySeconds * 1000L);
		} catch (InterruptedException e) {
			boolean debug = SdkState.debugLogging;
		}
		if(context == null || chat == null) return;
		Cursor cursor = null;
		boolean exist = false;
		String chatId = chat.chatId;
		try {
			// quotes are doubled so the chat id stays inside the SQL literal
			String query = "SELECT * FROM SIQ_MESSAGES WHERE MSGID = 'feedback_message_id' AND CHATID = '" + String.valueOf(chatId).replace("'", "''") + "'";
			cursor = CursorUtility.INSTANCE.rawQuery(query);
			int count = cursor.getCount();
			if(count > 0) exist = true;
		} catch (Exception e) {
			// A failed lookup leaves exist false, so the messages are still written.
			boolean debug = SdkState.debugLogging;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		if(!exist) {
			ContentResolver resolver = context.getContentResolver();

			if(StringUtils.isFeedbackEnabled() || StringUtils.isRatingEnabled()) {
				String sender;
				String dname;
				// The feedback message is credited to the author of the chat's last message, or to
				// the chat's attender id and name when there is no last message. A blank display
				// name also falls back to the attender name.
				ChatMessage lastMessage = StringUtils.getLastMessage(chat.chatId);
				if(lastMessage != null) {
					sender = lastMessage.sender;
					dname = lastMessage.dname;
				} else {
					sender = chat.attenderId;
					dname = chat.attenderName;
				}
				if(dname == null || dname.length() == 0) {
					dname = chat.attenderName;
				}
				// The feedback message's time is recorded in shared preferences when they are
				// available.
				if(UiUtils.getPreferences() != null) {
					SharedPreferences.Editor editor = UiUtils.getPreferences().edit();
					editor.putLong("feedback_message_time", time);
					editor.apply();
				}
				boolean isBot = StringUtils.isBotSender(sender);

				// time is used for both timestamps, with type 25 and DELIVERED status. The empty
				// ChatInfo meta is set after construction.
				ChatMessage feedbackMsg = new ChatMessage(chat.conversationId, chat.chatId, sender, dname, "feedback_message_id", time, time, 25, null, ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), isBot, null, null, null);
				feedbackMsg.meta = new ChatInfo(0, "");
				CursorUtility.INSTANCE.saveMessage(resolver, feedbackMsg);

				String pkid = chat.pkid;

				if (pkid != null && pkid.length() > 0 && UiUtils.getPreferences() != null) {
					String val = UiUtils.getPreferences().getString("currentchat_pkid", null);

					// The feedback view is posted to the main handler only when the stored
					// currentchat_pkid matches this chat's pkid, compared case-insensitively. A
					// chat that is not the current one gets only the stored message.
					if(val != null && val.equalsIgnoreCase(pkid)){
						com.zoho.livechat.android.LiveChatRuntime.applicationManager.mainHandler.post(new DeliverFeedbackTask(context, chat));
					}
				}
			}

			Hashtable meta = MapValues.singleEntry("mode", "END_CHAT");

			// The END_CHAT message is stamped one past the feedback message, so a time of 1000
			// gives 1001. It is saved even when feedback and rating are both off.
			ChatMessage endMessage = new ChatMessage(chat.conversationId, chat.chatId, "", null, null, time + 1, time + 1, 5, null, ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), false, null, new ChatInfo(meta), null);

			CursorUtility.INSTANCE.saveMessage(resolver, endMessage);

			// Tells local receivers of receivelivechat to refresh the chat with this chid.
			Intent intent = new Intent("receivelivechat");
			intent.putExtra("message", "refreshchat");
			intent.putExtra("chid",chat.chatId);

			LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
		}
	}
	
}
