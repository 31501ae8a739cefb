/*
 * Updates the chat send button from the input state and three flags fixed at construction. The
 * icon is a microphone while the input is empty, tinted by whether recording is enabled, and a
 * tinted send arrow once text is present. The handler then follows: the fragment as a touch
 * listener for recording, the fragment as a click listener for sending, or no listener with a
 * bare, faded button.
 */
package chat.ui;

import android.graphics.PorterDuff;

import com.zoho.livechat.android.R;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

public final class SendButtonUpdater implements Runnable {
    public final boolean recordingEnabled;
    public final boolean isBlocked;
    public final boolean isSendEnabled;
    public final ChatFragment2 chatFragment;

    public SendButtonUpdater(ChatFragment2 chatFragment, boolean recordingEnabled, boolean isBlocked, boolean isSendEnabled) {
        this.chatFragment = chatFragment;
        this.recordingEnabled = recordingEnabled;
        this.isBlocked = isBlocked;
        this.isSendEnabled = isSendEnabled;
    }


    @Override
    public void run() {
        // Tinting needs a context, so a detached fragment gets an untinted mic for empty input and
        // keeps its previous icon when text is present.
        if (chatFragment.isInputEmpty()) {
            chatFragment.inputViews.sendIcon.setImageResource(R.drawable.salesiq_vector_mic);

            if(chatFragment.getContext() != null) {
                int color = recordingEnabled ? R.attr.siq_chat_input_recordiconcolor : R.attr.siq_chat_input_record_disabled_icon_color;
                chatFragment.inputViews.sendIcon.getDrawable().setColorFilter(ThemeColors.resolveColor(chatFragment.getContext(), color), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if(chatFragment.getContext() != null) {
                chatFragment.inputViews.sendIcon.setImageDrawable(StringUtils.getTintedDrawable(chatFragment.getContext(), R.drawable.salesiq_vector_send, ThemeColors.resolveColor(chatFragment.getContext(), R.attr.siq_message_send_button_icon_color)));
            }
        }

        // For example, empty input with recording on and not blocked gets the touch listener, and
        // text with send enabled gets the click listener. A blocked button, or empty input with
        // recording off and send disabled, falls to the faded branch.
        if (chatFragment.isInputEmpty() && recordingEnabled && !isBlocked) {
            chatFragment.inputViews.sendButton.setOnTouchListener(chatFragment);
            StringUtils.setClickableBackground(chatFragment.inputViews.sendButton);
            chatFragment.inputViews.sendIcon.setAlpha(1F);
        } else if (isSendEnabled && !isBlocked) {
            chatFragment.inputViews.sendButton.setOnClickListener(chatFragment);
            StringUtils.setClickableBackground(chatFragment.inputViews.sendButton);
            chatFragment.inputViews.sendIcon.setAlpha(1F);
        } else {

            // Both listeners and the background are cleared, and the icon drops to 0.52 alpha to
            // show the button as inactive.
            chatFragment.inputViews.sendButton.setOnClickListener(null);
            chatFragment.inputViews.sendButton.setOnTouchListener(null);
            chatFragment.inputViews.sendButton.setBackgroundResource(0);
            chatFragment.inputViews.sendIcon.setAlpha(0.52F);

        }
    }
}
