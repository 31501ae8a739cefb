/*
 * On confirm, closes the active dialog and stores the message and the fragment's current
 * conversation through the app content resolver. It then either queues the text or sends the
 * message, and finally reloads the fragment's messages.
 */
package chat.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

import com.zoho.livechat.android.provider.CursorUtility;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.StringUtils;

public final class DeleteMessageDialogListener implements DialogInterface.OnClickListener {
    public final boolean forceRefresh;
    public final ChatFragment2 chatFragment;
    public final ChatMessage message;
    public final boolean isResend;
    public final ChatSession session;

    public DeleteMessageDialogListener(ChatSession session, ChatMessage message, ChatFragment2 chatFragment,  boolean isResend) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.isResend = isResend;
        this.session = session;
        // forceRefresh is always false for this listener and is only passed on to sendMessage.
        this.forceRefresh = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chatFragment.dismissActiveDialog();
        ContentResolver cr = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
        // The message and conversation are saved before any send or queue happens, and
        // loadMessages at the end reloads the list afterwards.
        CursorUtility.saveMessage(cr, message);
        CursorUtility.saveConversation(cr, chatFragment.currentChat, false);
        // For example, a new message (isResend false) with a waiting time of 5 is queued by chat
        // id, conversation id and text. A resend, or a waiting time of 0, is sent at once.
        if (!isResend && StringUtils.getWaitingTime() > 0) {
            chatFragment.queueMessage(session.chatId, session.conversationId, message.text);
        } else {
            chatFragment.sendMessage(session, message, forceRefresh, false);
        }
        chatFragment.loadMessages();
    }
}
