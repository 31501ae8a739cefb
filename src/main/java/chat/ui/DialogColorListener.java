/*
 * Once the dialog is shown, colors its negative and positive buttons with the colorAccent
 * attribute resolved from the owning fragment's context.
 */
package chat.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import app.chat.util.ThemeColors;

import com.zoho.livechat.android.R;

public final class DialogColorListener implements DialogInterface.OnShowListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public final ChatFragment2 fragment;

    public DialogColorListener(ChatFragment2 fragment, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons are looked up in onShow because an AlertDialog's buttons are available only
        // once the dialog has been created.
        TextView negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(ThemeColors.resolveColor(fragment.getContext(), R.attr.colorAccent));
        TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(ThemeColors.resolveColor(fragment.getContext(), R.attr.colorAccent));
    }
}
