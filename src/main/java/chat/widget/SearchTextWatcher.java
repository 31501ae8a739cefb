/*
 * Filters a dropdown card's items as the user types in its search field. It replaces the adapter's
 * list and shows an empty-results view when nothing matches. Only onTextChanged does any work.
 */
package chat.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class SearchTextWatcher implements TextWatcher {
    public final DropdownCardViewHolder owner;
    public final TextView emptyView;

    public SearchTextWatcher(DropdownCardViewHolder owner, TextView emptyView) {
        this.owner = owner;
        this.emptyView = emptyView;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The query is trimmed, so a query of only spaces counts as empty and restores the full
        // list.
        int length = sequence.toString().trim().length();
        if (length > 0) {
            // filterItems runs twice, once to test for no matches and once for the adapter; a
            // query matching nothing shows emptyView and leaves the adapter with an empty list.
            int visibility = DropdownCardViewHolder.filterItems(sequence, owner.items).size() == 0 ? View.VISIBLE : View.GONE;
            emptyView.setVisibility(visibility);
            owner.adapter.items = DropdownCardViewHolder.filterItems(sequence, owner.items);
            owner.adapter.notifyDataSetChanged();
        } else {
            // With an empty query the adapter gets the unfiltered list, and the empty view is
            // hidden.
            emptyView.setVisibility(View.GONE);
            owner.adapter.items = owner.items;
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {}
}
