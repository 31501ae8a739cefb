/*
 * Runnable posted to the main handler. When chat is enabled, it writes a WMS-type entry under the
 * fixed temporary chat id, then passes that id, the title and the escaped sender and text to a
 * second call.
 */
package livechat.background;

import app.chat.util.StringUtils;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

public final class TempChatMessageInserter implements Runnable {

	public final String tempChatId;
	public final String chatId;
	public final String sender;
	public final String text;
	public final long timestamp;
	public final String title;

	@Override
	public void run() {
		// Sender and text are escaped for both calls, while the fields keep the values passed in.
		if (StringUtils.isChatEnabled()) {
			CursorUtility.h(
					com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver(),
					tempChatId,
					chatId,
					StringUtils.escape(sender),
					ZohoLDContract.NOTTYPE.WMS,
					null,
					null,
					StringUtils.escape(text),
					null,
					null,
					timestamp
			);

			String.valueOf(com.zoho.livechat.android.LiveChatRuntime.c_2.b());
			com.zoho.livechat.android.a_2.c(
					com.zoho.livechat.android.LiveChatRuntime.applicationManager.context,
					tempChatId,
					title,
					StringUtils.escape(sender),
					StringUtils.escape(text)
			);
		}
	}

	/**
	 * Five arguments fill the fields in order, and tempChatId is fixed, so every instance targets
	 * the same temporary chat.
	 */
	public TempChatMessageInserter(
			String chatId,
			String sender,
			String text,
			long timestamp,
			String title
	) {
		this.tempChatId = "trigger_temp_chid";
		this.chatId = chatId;
		this.sender = sender;
		this.text = text;
		this.timestamp = timestamp;
		this.title = title;
	}
}
