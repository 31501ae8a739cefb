/*
 * Applies a server push about one conversation to the local database and UI. run reads the
 * visitor, visit and chat ids and the department from the payload's "objString" table and looks up
 * the session by conversation id. Only when a session exists does it update the conversation row
 * and the messages' chat ids, and turn a pending attachment held in ChatSyncUtil.chatState into a
 * SENDING message handed to DownloadManager. It may then trigger a conversation sync and
 * broadcasts "refreshchat". The info table is released at the end either way.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import json.JsonUtils;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import model.PendingAttachment;
import chat.sync.ChatSyncUtil;
import transfer.DownloadManager;

import java.util.Hashtable;

public final class ConversationUpdater implements Runnable {

	public final String conversationId;
	public final Hashtable payload;
	public final ChatStorage chatStore;
	public final boolean ended;

	public ConversationUpdater(ChatStorage chatStore, Hashtable payload, String conversationId, boolean ended) {
		this.chatStore = chatStore;
		this.payload = payload;
		this.conversationId = conversationId;
		this.ended = ended;
	}

	@Override
	public final void run() {
		// The payload must hold a Hashtable under "objString". Its ADDINFO entry is a JSON string,
		// and key "38" of that parsed table becomes the conversation_id extra of the broadcast.
		Hashtable<String, Object> info = (Hashtable) payload.get("objString");
		String visitorId = StringUtils.getString(info.get("CU_ID"));
		String visitId = StringUtils.getString(info.get("VISIT_ID"));
		String chid = StringUtils.getString(info.get("CHID"));
		String rchid = StringUtils.getString(info.get("RCHID"));
		String departmentId = StringUtils.getString(info.get("DEPARTMENT"));
		String addInfoJson = StringUtils.getString(info.get("ADDINFO"));
		Hashtable<String, Object> addinfo = (Hashtable<String, Object>) JsonUtils.parse(addInfoJson);
		String chatConversationID = StringUtils.getString(addinfo.get("38"));
		ContentResolver resolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
		ContentValues values = new ContentValues();

		// With no local session for conversationId, nothing is written or broadcast, and only the
		// release at the end runs.
		ChatSession session = StringUtils.getChatByConversationId(conversationId);
		if (session != null) {
			values.put("DEPTID", departmentId);
			values.put("VISITID", visitId);
			// A session with status 2 keeps its chat ids, visitor id and status, so only the
			// department, visit id and timer start can change. Otherwise the status becomes 5 when
			// ended is true and 1 when it is false.
			if (session.status != 2) {
				values.put("CHATID", chid);
				values.put("RCHATID", rchid);
				values.put("VISITORID", visitorId);
				values.put("STATUS", Integer.valueOf(ended ? 5 : 1));
			}
			// For an "addvisitor" push with a positive waiting-timer duration, the timer start is
			// stamped with the time since the last sync.
			if (payload.containsKey("module") && payload.get("module").toString().equalsIgnoreCase("addvisitor")) {
				if (StringUtils.getWaitingTimerDuration() > 0L) {
					values.put("WAITING_TIMER_START_TIME", ChatSyncUtil.getTimeSinceSync());
				}
			}
			resolver.update(ZohoLDContract.Conversations.CONTENT_URI, values, "CONVID=?", new String[]{conversationId});

			// A "chat_queue" push also updates the queue from the same info, after the
			// conversation row has been written.
			if (payload.containsKey("module") && payload.get("module").toString().equalsIgnoreCase("chat_queue")) {
				ChatSyncUtil.updateQueue(info, chid);
			}

			String appId = com.zoho.livechat.android.LiveChatRuntime.AppSettings.appId;

			//Update realtime chatid
			if (session.status != 2) {
				ContentValues ccValues = new ContentValues();
				ccValues.put("CHATID", chid);
				ccValues.put("RCHATID", rchid);
				resolver.update(ZohoLDContract.Messages.CONTENT_URI, ccValues, "CONVID=?", new String[]{conversationId});
			}

			PendingAttachment pending = ChatSyncUtil.chatState;
			if (pending != null) {
				// An image gives type 3. Otherwise the mime type is checked for "audio" first (7),
				// then "video" (38), with 4 for anything else, so "video/mp4" gives 38.
				int type;
				if (pending.image != null) {
					type = 3;
				} else {
					type = pending.mimeType.contains("audio") ? 7 : pending.mimeType.contains("video") ? 38 : 4;
				}

				// The pending time serves as the message key string and both timestamps. The file
				// size and name are read from the file at pending.file.
				ChatMessage message = new ChatMessage(conversationId, chid, StringUtils.getSenderId(), StringUtils.getDisplayName(true), pending.time + "", pending.time, pending.time, type, null, ZohoLDContract.MSGSTATUS.SENDING.getValue(), false, null, new ChatInfo(pending.mimeType, null, new java.io.File(pending.file).length(), new java.io.File(pending.file).getName(), pending.file, pending.time), null);
				CursorUtility.INSTANCE.saveMessage(resolver, message);

				DownloadManager.getInstance().enqueue(session, pending.file, message, false);
				// Clearing the shared state after enqueueing means a later push finds null and
				// does not build the message again.
				ChatSyncUtil.chatState = null;
			}

			if (StringUtils.isSyncEnabled() && StringUtils.isSyncPending()) {
				StringUtils.syncConversations();
			}

			Intent intent = new Intent("receivelivechat");
			intent.putExtra("message", "refreshchat");
			intent.putExtra("chid", chid);
			intent.putExtra("rchid", rchid);
			intent.putExtra("conversation_id", chatConversationID);
			// The StartWaitingTimer extra is added only while the session has not yet started its
			// waiting timer.
			if (!session.waitingTimerStarted) {
				intent.putExtra("StartWaitingTimer", true);
			}
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);

			ChatStorage.notifyChat(chid);
		}

		// Reached whether or not a session was found.
		JsonUtils.release(info);
	}
}
