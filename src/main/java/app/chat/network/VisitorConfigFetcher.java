/*
 * Fetches the visitor's configuration on a background thread for a visitor id and session id, and
 * updates SdkState from the pre-chat form in the reply. An empty form sets SdkState.isConnected to
 * true. Otherwise the flag is cleared and a ChatForm is built. Blank questions get default
 * prompts, and the form's type decides what is stored: the last message as the current user, or
 * the whole form as the community repository. After a successful parse, a task posted to the
 * manager's handler calls the listener's onFetched.
 */
package app.chat.network;

import app.chat.ChatForm;
import app.chat.MessageContent;
import app.chat.MessageMeta;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import io.StreamUtil;

import json.JsonUtils;


import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public final class VisitorConfigFetcher extends Thread {
	
	public final String visitorId, sessionId;
	
	public VisitorConfigFetcher(String visitorId, String sessionId) {
		this.visitorId = visitorId;
		this.sessionId = sessionId;
	}
	
	@Override
	public final void run() {
		// With visitorId "v1" and sessionId "s1", the URL ends "/<screen
		// name>/fetchvisitorconfigurations.ls?avuid=v1&lsid=s1"; "&clear_context=true" is appended
		// when context is not retained.
		String url = UrlUtil.getBaseUrl() + "/" + StringUtils.getScreenName() + "/fetchvisitorconfigurations.ls" +  "?avuid=" + visitorId + "&lsid=" + sessionId;
		if (!StringUtils.shouldRetainContext()) {
			url += "&clear_context=true";
		}
		boolean debugLogging = SdkState.debugLogging;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			StringUtils.setHeaders(con);
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setInstanceFollowRedirects(true);
			// A non-200 reply returns before the post, so the listener is not called.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			String res = StreamUtil.readString(con.getInputStream());
			// The reply is read as a JSON array, and the form is taken from objString.form of its
			// first element.
			ArrayList<Hashtable<String, Object>> jsonObject = (ArrayList<Hashtable<String, Object>>) JsonUtils.parse(res);
			Hashtable<String, Object> context = jsonObject.get(0);
			context = (Hashtable<String, Object>) context.get("objString");
			context = (Hashtable<String, Object>) context.get("form");
			// A missing form is not counted as empty, so it reaches the ChatForm branch.
			boolean isInvalidForm = context != null && context.isEmpty();
			if (isInvalidForm) {
				SdkState.isConnected = true;
			} else {
				SdkState.isConnected = false;
				ChatForm repo = new ChatForm(context);
				ArrayList<MessageContent> messages = repo.messages;
				// Give empty pre-chat questions a default prompt text
				for (MessageContent message : messages) {
					// Only messages that carry meta and whose text is blank or whitespace get a
					// default prompt.
					if (message.meta != null && message.text.trim().length() == 0) {
						String text = "";
						MessageMeta meta = message.meta;
						// The input card type picks the name, email, phone or campaign prompt; any
						// other type leaves the text empty.
						if (meta.inputCard != null) {
							String type = message.meta.inputCard.type;
							if (type.equalsIgnoreCase("visitor_name")) {
								text = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_name);
							} else if (type.equalsIgnoreCase("visitor_email")) {
								text = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_email);
							} else if (type.equalsIgnoreCase("visitor_phone")) {
								text = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_phone);
							} else if (type.equalsIgnoreCase("campaign")) {
								text = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_campaign);
							}
						} else if (meta.suggestions != null) {
							text = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_dept);
						}
						message.text = text;
					}
				}
				// For a "conversation" form, the last message becomes the current user, so the
				// form needs at least one message.
				if (repo.type.equalsIgnoreCase("conversation")) {
					MessageContent userMessage = messages.get(messages.size() - 1);
					SdkState.currentUser = userMessage;
				} else {
					SdkState.communityRepository = repo;
				}
			}
			// Posted after both branches, so an empty form also triggers the callback.
			com.zoho.livechat.android.LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					// Copied to a local so that the null check and the call use the same
					// reference.
					ConfigListener l = listener;
					if (l != null) {
						l.onFetched();
					}
				}
			});
		} catch (Exception e) {
			boolean debugEnabled = SdkState.debugLogging;
		}
	}
	
	/**
	 * Read only when the posted task runs on the handler, so a listener assigned after start can
	 * still be called.
	 */
	public ConfigListener listener;
	
	public interface ConfigListener {
		void onFetched();
	}
	
}
