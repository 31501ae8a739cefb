/*
 * Dialog button handler that closes the fragment's active dialog and then passes the session,
 * message and both flags to the fragment's resendMessage.
 */
package chat.ui;

import android.content.DialogInterface;

import app.chat.ChatMessage;
import app.chat.ChatSession;

public final class ResendDialogListener implements DialogInterface.OnClickListener {
    public final boolean forceRefresh;
    public final ChatFragment2 chatFragment;
    public final ChatMessage message;
    public final boolean isResend;
    public final ChatSession session;

    public ResendDialogListener(ChatSession session, ChatMessage message, ChatFragment2 chatFragment, boolean isResend, boolean forceRefresh) {
        this.chatFragment = chatFragment;
        this.session = session;
        this.message = message;
        this.isResend = isResend;
        // Unlike DeleteMessageDialogListener, forceRefresh here comes from the caller rather than
        // being fixed at false.
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chatFragment.dismissActiveDialog();
        chatFragment.resendMessage(session, message, isResend, forceRefresh);
    }
}
