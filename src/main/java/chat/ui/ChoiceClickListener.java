/*
 * Dialog button handler that closes the fragment's active dialog and then ends the given chat,
 * with a feedback step or directly.
 */
package chat.ui;

import android.content.DialogInterface;

import app.chat.util.StringUtils;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final String chatId;
    public final boolean skipCheck;
    public final ChatFragment2 chatFragment;

    public ChoiceClickListener(ChatFragment2 chatFragment, boolean skipCheck, String chatId) {
        this.chatFragment = chatFragment;
        this.skipCheck = skipCheck;
        this.chatId = chatId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chatFragment.dismissActiveDialog();
        // For example, with multiple chats enabled and skipCheck false it calls
        // endChatWithFeedback; with skipCheck true, or multiple chats off, it calls endChat.
        if (StringUtils.isMultipleChatsEnabled() && !skipCheck) {
            chatFragment.endChatWithFeedback(chatId);
        } else {
            chatFragment.endChat(chatId);
        }
    }
}
