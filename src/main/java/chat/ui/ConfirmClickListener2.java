/*
 * Dialog button handler that dismisses the dialog and restores the stored message text into the
 * chat input, the same restore that CancelListener performs on cancel.
 */
package chat.ui;

import android.content.DialogInterface;

import app.chat.ChatMessage;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final ChatFragment2 chatFragment;
    public final String messageId;
    public ConfirmClickListener2(ChatFragment2 chatFragment, ChatMessage message) {
        this.chatFragment = chatFragment;
        // messageId holds the message's text rather than an id.
        this.messageId = message.text;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ChatFragment2.setInputText(chatFragment.inputViews.messageInput, messageId);
    }
}
