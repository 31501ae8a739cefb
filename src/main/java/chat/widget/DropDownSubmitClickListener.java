/*
 * Submits a dropdown card's selection from its dialog. Once at least owner.position labels are
 * chosen, it dismisses the dialog and sends the labels as a JSON "drop-down" action with a
 * comma-joined display text, then clears the selection.
 */
package chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Hashtable;

import json.JsonUtils;
import chat.listener.ActionHandler;
import chat.ui.ChatFragment2;

public final class DropDownSubmitClickListener implements View.OnClickListener {
    public final DropdownCardViewHolder owner;
    public final AlertDialog dialog;

    public DropDownSubmitClickListener(DropdownCardViewHolder owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // With nothing selected the tap does nothing; with too few, for example 1 label when
        // position is 2, a toast is shown and the dialog stays open.
        if (owner.selectedLabels.size() > 0) {
            if (owner.selectedLabels.size() < owner.position) {
                Context ctx = owner.itemView.getContext();
                Toast.makeText(ctx, "Min selection is required", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Hashtable action = new Hashtable<>();
                action.put("type", "drop-down");
                action.put("value", JsonUtils.toJson(owner.selectedLabels));
                ActionHandler handler = owner.cardListener;
                String label = TextUtils.join(", ", owner.selectedLabels);
                ((ChatFragment2) handler).handleAction(action, label);
                // Cleared after sending, so the next submit starts from an empty selection.
                owner.selectedLabels.clear();
            }
        }
    }
}
