/*
 * Forwards a long press on a card to the ChatFragment2 held as the holder's listener, passing the
 * card message, and returns true so the press counts as consumed.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;
import chat.ui.ChatFragment2;

public final class CardLongClickListener implements View.OnLongClickListener {
    public final TextMessageHolder holder;
    public final ChatMessage card;

    public CardLongClickListener(TextMessageHolder holder, ChatMessage card) {
        this.holder = holder;
        this.card = card;
    }

    @Override
    public final boolean onLongClick(View view) {
        ((ChatFragment2) this.holder.listener).onCardLongClick(this.card);
        return true;
    }
}
