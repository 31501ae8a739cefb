/*
 * Clears the dropdown holder's selected labels and then dismisses the given dialog on each tap,
 * whatever view was tapped.
 */
package chat.widget;

import android.view.View;

public final class ClearDialogClickListener implements View.OnClickListener {
    public final DropdownCardViewHolder owner;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ClearDialogClickListener(DropdownCardViewHolder owner, androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.owner.selectedLabels.clear();
        this.dialog.dismiss();
    }
}
