/*
 * When a dialog is cancelled, writes the stored message text back into the chat fragment's message
 * input.
 */
package chat.ui;

import android.content.DialogInterface;

import app.chat.ChatMessage;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final ChatFragment2 chatFragment;
    public final String messageId;
    public CancelListener(ChatFragment2 chatFragment, ChatMessage message) {
        this.chatFragment = chatFragment;
        // messageId holds the message's text, which onCancel restores into the input.
        this.messageId = message.text;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ChatFragment2.setInputText(chatFragment.inputViews.messageInput, messageId);
    }
}
