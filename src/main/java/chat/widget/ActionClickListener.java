/*
 * Tap handler for a dropdown card: when the view is clicked, it passes the bound chat message to
 * the card action listener held by its DropdownCardViewHolder.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;
import chat.listener.CardActionListener;
import chat.ui.ChatFragment2;

public final class ActionClickListener implements View.OnClickListener {

    public final DropdownCardViewHolder host;
    public final ChatMessage item;

    @Override
    public final void onClick(View view) {
        CardActionListener listener = host.listener;
        listener.onCardClick(item);
    }

    public ActionClickListener(DropdownCardViewHolder host, ChatMessage item) {
        this.host = host;
        this.item = item;
    }
}
