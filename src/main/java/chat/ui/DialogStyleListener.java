/*
 * When the dialog shows, gives its negative (-2) and positive (-1) buttons the accent colour from
 * the chat fragment's context and the medium typeface.
 */
package chat.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;

import app.chat.util.ThemeColors;
import chat.sync.UiUtils;

public final class DialogStyleListener implements DialogInterface.OnShowListener{
    public final ChatFragment2 chatFragment;
    public final AlertDialog dialog;

    public DialogStyleListener(ChatFragment2 chatFragment, AlertDialog dialog) {
        this.chatFragment = chatFragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        dialog.getButton(-2).setTextColor(ThemeColors.resolveColor(chatFragment.getContext(), R.attr.colorAccent));
        dialog.getButton(-1).setTextColor(ThemeColors.resolveColor(chatFragment.getContext(), R.attr.colorAccent));
        // The typeface comes from the shared UiUtils.mediumTypeface, so it matches other medium
        // text in the chat.
        dialog.getButton(-2).setTypeface(UiUtils.mediumTypeface);
        dialog.getButton(-1).setTypeface(UiUtils.mediumTypeface);
    }
}
