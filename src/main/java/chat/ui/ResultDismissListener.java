/*
 * When a dialog is dismissed, reports to the chat fragment an activity result with request code
 * 302, result code 0 (RESULT_CANCELED) and no data.
 */
package chat.ui;

import android.content.DialogInterface;

public final class ResultDismissListener implements DialogInterface.OnDismissListener {
        public final ChatFragment2 chatFragment;

        public ResultDismissListener(ChatFragment2 chatFragment) {
            this.chatFragment = chatFragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            chatFragment.onActivityResult(302, 0, null);
        }
    }
