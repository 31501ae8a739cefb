package chat.widget;

import android.content.Intent;
import android.view.View;

import com.zoho.livechat.android.b_2;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chat.transfer.DownloadManager;

public final class ResendClickListener implements View.OnClickListener {

	public final ChatSession session;
	public final ChatMessage message;
	public final ChatInfo info;

	public ResendClickListener(ChatSession session, ChatMessage message, ChatInfo info) {
		this.session = session;
		this.message = message;
		this.info = info;
	}

	@Override
	public void onClick(View view) {
		// Nothing happens without a session or when its status is 4.
		if (session != null && session.status != 4) {
			// The SENDING status is stored before the broadcast so the refreshed chat draws this
			// row in the upload state.
			message.status = ZohoLDContract.MSGSTATUS.SENDING.getValue();
			CursorUtility.updateMessage(view.getContext().getContentResolver(), message);
			Intent intent = new Intent("receivelivechat");
			intent.putExtra("message", "refreshchat");
			intent.putExtra("chid", message.chatId);
			LocalBroadcastManager.getInstance(b_2.a.d).sendBroadcast(intent);
			// The last argument is true only for file names starting with "log_".
			DownloadManager.getInstance()
					.download(session, info.url, message, info.fileName.startsWith("log_"));
		}
	}
}
