/*
 * Copies a message's text to the clipboard from a bottom-sheet action, shows a copy-success toast
 * and closes the sheet.
 */
package chat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zoho.livechat.android.R;

import app.chat.ChatMessage;

public final class CopyClickListener implements View.OnClickListener {
    public final ChatFragment2 chatFragment;
    public final ChatMessage message;
    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    public CopyClickListener(ChatFragment2 chatFragment, ChatMessage message, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View v) {
        // The clipboard step runs only while the fragment has an activity and the clipboard
        // service is available, but the toast and dismiss below run either way.
        if (chatFragment.getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) chatFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The message text serves as both the clip label and the clip content.
            ClipData clip = ClipData.newPlainText(message.text, message.text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }

        // The success toast is shown whether or not the clip was actually set.
        Toast.makeText(chatFragment.getContext(), R.string.livechat_messages_action_copy_success, Toast.LENGTH_SHORT).show();
        bottomSheet.dismiss();
    }
}
