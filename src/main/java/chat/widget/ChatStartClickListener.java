/*
 * Handles a tap on a chat option. When a network is available, it hides the keyboard, stores the
 * option text as a local message, refreshes the chat and sends the text on a background thread;
 * otherwise it shows a no-internet toast. The click reaches the fragment through the holder's
 * action listener, which must be a ChatFragment2 or the cast throws.
 */
package chat.widget;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import com.zoho.livechat.android.R;

import chat.listener.ActionHandler;
import app.chat.util.StringUtils;
import chat.SendMessageThread;
import chat.sync.UiUtils;
import app.chat.ChatSession;
import chat2.ChatViewHolder;
import chat.ui.ChatFragment2;

public final class ChatStartClickListener implements View.OnClickListener {
    /**
     * Gives access to the view holder whose action listener receives the click.
     */
    public final MessageViewHolder.OptionAdapter parent;
    public final String text;
    public final int mode;

    @Override
    public final void onClick(View view) {
        ActionHandler actionListener = this.parent.holder.actionListener;
        if (actionListener != null) {
            ChatFragment2 chatFragment = (ChatFragment2) actionListener;
            if (UiUtils.isNetworkAvailable()) {
                ChatViewHolder chatViewHolder = chatFragment.chatViewHolder;
                if (chatViewHolder != null) {
                    EditText messageInput = chatViewHolder.messageInput;
                    if (messageInput != null) {
                        // Skipped without error when the fragment has no view holder or input
                        // field yet.
                        StringUtils.hideKeyboard(messageInput);
                    }
                }
                ContentResolver contentResolver = chatFragment.getActivity().getContentResolver();
                // The id of the stored message goes to the send thread as a string, together with
                // the same text.
                long messageId = chatFragment.addMessage(text, contentResolver);
                chatFragment.refreshChat();
                SharedPreferences preferences = UiUtils.getPreferences();
                ChatSession chatSession = null;
                // The session is picked in order: the stored proactive chat, used only when
                // proactive mode is enabled, then temp_chid, then trigger_temp_chid.
                String proactiveChid = preferences.getString("proactive_chid", null);
                if (proactiveChid != null && StringUtils.isProactiveEnabled()) {
                    chatSession = StringUtils.getChat(proactiveChid);
                }
                // Fall back to the temporary chats when no proactive chat is found
                if (chatSession == null) {
                    chatSession = StringUtils.getChat("temp_chid");
                }
                // If all three lookups return null, the null session is still handed to the send
                // thread.
                ChatSession session = chatSession == null ? StringUtils.getChat("trigger_temp_chid") : chatSession;
                SendMessageThread sendMessageThread = new SendMessageThread(session, StringUtils.getVisitorId(), text, "" + messageId);
                // The callback is assigned before start() so the thread cannot finish before the
                // fragment is attached to it.
                sendMessageThread.callback = chatFragment;
                sendMessageThread.start();
            } else {
                // When offline, nothing is stored or sent.
                Toast.makeText(chatFragment.getContext(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public ChatStartClickListener(MessageViewHolder.OptionAdapter optionAdapter, String str, int i) {
        this.parent = optionAdapter;
        this.text = str;
        this.mode = i;
    }
}
