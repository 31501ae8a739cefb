/*
 * Retries sending a file message. Unless the session is null or has status 4, it marks the message
 * as SENDING and saves it through CursorUtility. It then broadcasts a local "refreshchat" event
 * for the message's chat id and enqueues the file URL with DownloadManager for that session.
 */
package chat.widget;

import android.content.Intent;
import android.view.View;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import transfer.DownloadManager;

public final class ResendClickListener implements View.OnClickListener {
    public final ChatSession session;
    public final ChatMessage message;
    public final ChatInfo info;

    public ResendClickListener(ChatSession chatSession, ChatMessage chatMessage, ChatInfo info) {
        this.session = chatSession;
        this.message = chatMessage;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        ChatSession session = this.session;
        if (session != null && session.status != 4) {
            ChatMessage message = this.message;
            int attr = ZohoLDContract.MSGSTATUS.SENDING.getValue();
            message.status = attr;
            // Saved before the broadcast, so anything that reloads the chat on "refreshchat" reads
            // the SENDING status.
            CursorUtility.INSTANCE.saveMessage(view.getContext().getContentResolver(), this.message);
            Intent intent = new Intent("receivelivechat");
            intent.putExtra("message", "refreshchat");
            intent.putExtra("chid", this.message.chatId);
            LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
            DownloadManager manager = DownloadManager.getInstance();
            session = this.session;
            // The final argument is true only when the file name starts with "log_".
            manager.enqueue(session, this.info.url, this.message, this.info.fileName.startsWith("log_"));
        }

    }
}
