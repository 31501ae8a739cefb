/*
 * When the dialog shows, tints its negative (-2) and positive (-1) buttons with the accent colour
 * resolved from the chat fragment's context.
 */
package chat.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;

import app.chat.util.ThemeColors;

public final class DialogColorListener2 implements DialogInterface.OnShowListener{
    public final ChatFragment2 chatFragment;
    public final AlertDialog dialog;

    public DialogColorListener2(ChatFragment2 chatFragment, AlertDialog dialog) {
        this.chatFragment = chatFragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // The colour is resolved at show time from the fragment's current context, so it follows
        // the fragment's theme.
        dialog.getButton(-2).setTextColor(ThemeColors.resolveColor(chatFragment.getContext(), R.attr.colorAccent));
        dialog.getButton(-1).setTextColor(ThemeColors.resolveColor(chatFragment.getContext(), R.attr.colorAccent));

    }
}
