/*
 * Tints both buttons of an alert dialog with the theme's accent color, resolved from the owning
 * fragment's context, when the dialog is shown.
 */
package chat.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;

import app.chat.util.ThemeColors;

/** Tints the dialog's buttons with the accent color once it is shown. */
public final class ThemedDialogListener implements DialogInterface.OnShowListener {
    public final ChatFragment2 fragment;
    public final AlertDialog dialog;

    public ThemedDialogListener(ChatFragment2 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Runs from the show callback because AlertDialog.getButton returns buttons only after the
     * dialog has been created. The same accent attribute is resolved for each of the two buttons.
     */
    @Override public void onShow(DialogInterface dialogInterface) {
        // Set the negative and positive button text color
        TextView negativeButton = dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ThemeColors.resolveColor(fragment.getContext(), R.attr.colorAccent));
        TextView positiveButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ThemeColors.resolveColor(fragment.getContext(), R.attr.colorAccent));
    }
}
