/*
 * Fetches a visitor's chat transcript from the server on a background thread and passes it to the
 * sync thread's ChatStorage. run builds the URL from the screen name, time zone offset, the stored
 * id and optional filters, then sends the request. On HTTP 200 a non-null parsed list is saved
 * under the given chat id, or one looked up by channel id, and a null list reports 0 to the
 * listener instead. Error bodies are read and dropped, and exceptions end the run silently.
 */
package app.chat.util;

import callbacks.TranscriptCallback;
import com.zoho.livechat.android.constants.UrlUtil;
import json.JsonUtils;
import io.StreamUtil;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimeZone;

public final class TranscriptFetcher extends Thread {

	public final String chatId;
	public final String channelId;
	public final String visitorId;
	public final String uvid;
	public final long fromTime;
	public final boolean conversationOnly;
	public final TranscriptCallback listener;

	public TranscriptFetcher(String chatId, String channelId, String visitorId, String uvid, long fromTime, boolean conversationOnly, TranscriptCallback listener) {
		this.channelId = channelId;
		this.chatId = chatId;
		this.visitorId = visitorId;
		this.uvid = uvid;
		this.fromTime = fromTime;
		this.conversationOnly = conversationOnly;
		this.listener = listener;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			String annonid = UiUtils.getPreferences().getString("annonid", null);

			// Every request sends the device's current UTC offset in minutes as tzoffset. The uid
			// comes from the stored "annonid" preference.
			int tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
			String url = UrlUtil.getBaseUrl() + "/" + StringUtils.getScreenName() + "/getvisitortranscript.ls?tzoffset=" + tzOffset + "&uid=" + annonid;
			// conversationOnly chooses between "&type=mobile" and "&conversation=true", and it
			// also decides the Accept header below.
			if (!conversationOnly) {
				url += "&type=mobile";
			} else {
				url += "&conversation=true";
			}
			if (visitorId != null) {
				url += "&visitorid=" + visitorId;
			}
			if (uvid != null) {
				url += "&uvid=" + uvid;
			}
			// A fromTime of 0 adds no ftime filter, while for example 1000 appends "&ftime=1000".
			if (fromTime != 0L) {
				url += "&ftime=" + fromTime;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// The JSON Accept header is set only in conversation mode, and it must come before
			// getResponseCode sends the request.
			if (conversationOnly) {
				conn.setRequestProperty("Accept", "application/json");
			}
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				ArrayList<Hashtable<String, String>> chats = (ArrayList<Hashtable<String, String>>) JsonUtils.parse(StreamUtil.readString(conn.getInputStream()));
				if (chats != null) {
					ChatStorage store = ChatSyncUtil.syncThread;
					// When chatId is null, the chat id is taken from the session found for
					// channelId. The store comes from ChatSyncUtil.syncThread.
					String cid = chatId != null ? chatId : StringUtils.getChatByChannelId(channelId).chatId;
					store.saveTranscript(cid, channelId, chats);
				} else {
					// The listener is called only when the body parses to null, and on a
					// successful save it is not called here.
					if (listener != null) {
						listener.onTranscriptFetched(channelId, 0);
					}
				}
			} else {
				InputStream errStream = conn.getErrorStream();
				StreamUtil.readString(errStream);
			}
		} catch (Exception ex) {
			// Failures are ignored
		} finally {
			// Releases the connection on every path, including exceptions.
			if (conn != null) conn.disconnect();
		}
	}
}
