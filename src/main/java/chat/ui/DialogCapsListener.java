/*
 * When the dialog shows, colours both of its buttons with the accent colour resolved from the
 * given themed context and turns off all-caps on the positive button.
 */
package chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;

import app.chat.util.ThemeColors;
import android.view.ContextThemeWrapper;

public final class DialogCapsListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Context context;

    /**
     * Taking a ContextThemeWrapper makes the accent colour resolve against that wrapper's theme.
     */
    public DialogCapsListener(AlertDialog dialog, ContextThemeWrapper context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; the stored dialog is
        // used rather than the callback argument.
        dialog.getButton(-2).setTextColor(ThemeColors.resolveColor(context, R.attr.colorAccent));
        TextView button = dialog.getButton(-1);
        button.setTextColor(ThemeColors.resolveColor(context, R.attr.colorAccent));
        // Only the positive button keeps its text in the given case; the negative button keeps its
        // default caps.
        button.setAllCaps(false);
    }
}
