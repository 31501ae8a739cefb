/*
 * Toggles one dropdown item's label in the owning holder's selectedLabels when its row is tapped,
 * then re-renders the chips through the adapter's selection listener, cast to
 * DropdownSelectionHandler. In multi-select mode a new label is added unless the limit is reached,
 * and an already selected one is removed. In single-select mode the selection is replaced by this
 * label or emptied, and all rows are redrawn. Removing a label also clears selectedLabel when the
 * two match, ignoring case.
 */
package chat.widget;

import android.view.View;
import android.widget.Toast;

import com.zoho.livechat.android.R;

import app.chat.util.StringUtils;

import java.util.Hashtable;

public final class DropdownItemClickListener implements View.OnClickListener {
    public final DropdownCardViewHolder.DropdownAdapter adapter;
    public final Hashtable item;
    public final DropdownCardViewHolder.DropdownAdapter.DropdownItemViewHolder holder;

    public DropdownItemClickListener(DropdownCardViewHolder.DropdownAdapter dropdownAdapter, Hashtable hashtable, DropdownCardViewHolder.DropdownAdapter.DropdownItemViewHolder dropdownItemViewHolder) {
        this.adapter = dropdownAdapter;
        this.item = hashtable;
        this.holder = dropdownItemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        DropdownCardViewHolder owner = this.adapter.owner;
        boolean z = owner.multiSelect;
        DropdownCardViewHolder.DropdownAdapter.DropdownItemViewHolder dropdownItemViewHolder = this.holder;
        Hashtable hashtable = this.item;
        if (z) {
            if (!owner.selectedLabels.contains(StringUtils.asString(hashtable.get("label")))) {
                // A nonzero limit that is already met blocks the pick: with a limit of 2 and two
                // labels chosen, a third tap shows a toast and leaves the box unchecked.
                if (owner.selectionLimit != 0 && owner.selectedLabels.size() == owner.selectionLimit) {
                    Toast.makeText(dropdownItemViewHolder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                    dropdownItemViewHolder.checkBox.setChecked(false);
                } else {
                    dropdownItemViewHolder.checkBox.setChecked(true);
                    owner.selectedLabels.add(StringUtils.asString(hashtable.get("label")));
                }
            } else {
                dropdownItemViewHolder.checkBox.setChecked(false);
                owner.selectedLabels.remove(StringUtils.asString(hashtable.get("label")));
                if (owner.selectedLabel != null && owner.selectedLabel.equalsIgnoreCase(StringUtils.asString(hashtable.get("label")))) {
                    owner.selectedLabel = null;
                }
            }
        } else {
            if (!owner.selectedLabels.contains(StringUtils.asString(hashtable.get("label")))) {
                owner.selectedLabels.clear();
                owner.selectedLabels.add(StringUtils.asString(hashtable.get("label")));
                dropdownItemViewHolder.checkBox.setChecked(true);
            } else {
                owner.selectedLabels.clear();
                dropdownItemViewHolder.checkBox.setChecked(false);
                if (owner.selectedLabel != null && owner.selectedLabel.equalsIgnoreCase(StringUtils.asString(hashtable.get("label")))) {
                    owner.selectedLabel = null;
                }
            }
            // Only single-select redraws every row, so the previously checked row loses its tick;
            // multi-select changes just this row's box.
            owner.adapter.notifyDataSetChanged();
        }
        ((DropdownSelectionHandler) this.adapter.selectionListener).renderChips(owner.selectedLabels, this.adapter.selectionListener);
    }
}
