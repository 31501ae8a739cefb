/*
 * When a dialog is dismissed, reports to the callback's fragment an activity result with request
 * code 301, result code 0 (RESULT_CANCELED) and no data.
 */
package chat.ui;

import android.content.DialogInterface;

public final class ChatDismissListener implements DialogInterface.OnDismissListener {
    public final ChatFragment2.AttachmentDialogCallback chatFragment;

    public ChatDismissListener(ChatFragment2.AttachmentDialogCallback chatFragment) {
        this.chatFragment = chatFragment;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
            chatFragment.fragment.onActivityResult(301,0,null);
    }
}
