/*
 * Click handler for one row of a multiple-product card. It hands the card's message and the row's
 * adapter position to onListItemClick on the outer holder's card listener.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;
import chat.listener.CardActionListener;
import chat.ui.ChatFragment2;

public final class ItemClickListener implements View.OnClickListener {

    public final holders.MultipleProductHolder.ItemsAdapter holder;
    public final holders.MultipleProductHolder.ItemsAdapter.ItemHolder row;

    public ItemClickListener(holders.MultipleProductHolder.ItemsAdapter holder, holders.MultipleProductHolder.ItemsAdapter.ItemHolder row) {
        this.holder = holder;
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        holders.MultipleProductHolder.ItemsAdapter holder = this.holder;
        CardActionListener listener = holder.outer.cardListener;
        ChatMessage message = holder.message;
        // If the row is not bound, this is RecyclerView.NO_POSITION (-1) and is passed on
        // unchanged. The card listener must be a ChatFragment2 for the cast below.
        int adapterPosition = row.getAdapterPosition();
        ((ChatFragment2) listener).onListItemClick(message, adapterPosition);
    }
}
