/*
 * Handles a tap on one dropdown option by updating the owning holder's selected labels and the
 * row's checkbox, then re-rendering the selection chips. In multi-select mode it toggles the
 * option's label, refusing to add past a non-zero limit. In single-select mode it replaces the
 * whole selection with this label, or clears it when the label was already selected, and refreshes
 * the list. Labels are read through safeString on the item's "label" value.
 */
package chat.widget;

import android.view.View;
import android.widget.Toast;

import com.zoho.livechat.android.R;

import app.chat.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public final class OptionClickListener implements View.OnClickListener {
    public final DropdownCardViewHolder.DropdownAdapter parent;
    public final Hashtable item;
    public final DropdownCardViewHolder.DropdownAdapter.DropdownItemViewHolder holder;

    public OptionClickListener(DropdownCardViewHolder.DropdownAdapter parent, Hashtable item, DropdownCardViewHolder.DropdownAdapter.DropdownItemViewHolder holder) {
        this.parent = parent;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (this.parent.owner.multiSelect) {
            if (!this.parent.owner.selectedLabels.contains(StringUtils.safeString((String) this.item.get("label")))) {
                // size == limit blocks the add. With a limit of 2 and two labels chosen, a third
                // tap only shows the toast and leaves the checkbox unchecked.
                if (this.parent.owner.selectionLimit != 0 && this.parent.owner.selectedLabels.size() == this.parent.owner.selectionLimit) {
                    Toast.makeText(this.holder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                } else {
                    this.holder.checkBox.setChecked(true);
                    this.parent.owner.selectedLabels.add(StringUtils.safeString((String) this.item.get("label")));
                }
            } else {
                this.holder.checkBox.setChecked(false);
                this.parent.owner.selectedLabels.remove(StringUtils.safeString((String) this.item.get("label")));
                String selected = this.parent.owner.selectedLabel;
                // Deselecting the label that selectedLabel holds, compared case-insensitively,
                // also clears selectedLabel.
                if (selected != null && selected.equalsIgnoreCase(StringUtils.safeString((String) this.item.get("label")))) {
                    this.parent.owner.selectedLabel = null;
                }
            }
        } else {
            // Single-select always drops selectedLabel, whichever way the toggle goes.
            this.parent.owner.selectedLabel = null;
            if (!this.parent.owner.selectedLabels.contains(StringUtils.safeString((String) this.item.get("label")))) {
                this.parent.owner.selectedLabels.clear();
                this.parent.owner.selectedLabels.add(StringUtils.safeString((String) this.item.get("label")));
                this.holder.checkBox.setChecked(true);
            } else {
                this.parent.owner.selectedLabels.clear();
                this.holder.checkBox.setChecked(false);
            }

            // Picking a new label unselects the label of another row, so the whole list is
            // refreshed to update that row's checkbox.
            this.parent.owner.adapter.notifyDataSetChanged();
        }

        // Runs in both modes. The listener is cast to ChipsRenderer and handed the current label
        // list together with itself.
        DropdownCardViewHolder.DropdownSelectionListener listener = this.parent.selectionListener;
        ArrayList labels = this.parent.owner.selectedLabels;
        ((ChipsRenderer) listener).renderChips(labels, listener);
    }
}
