/*
 * Handles a tap on a suggestion chip by sending its stored value as a chat message through the
 * action handler of the adapter's holder.
 */
package chat.widget;

import android.view.View;

import chat.listener.ActionHandler;
import chat.ui.ChatFragment2;

public final class ChoiceClickListener implements View.OnClickListener {
    public final String value;
    public final  MessageViewHolder.SuggestionAdapter owner;

    public ChoiceClickListener(MessageViewHolder.SuggestionAdapter owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        // The handler is read at tap time, so a handler set on the holder after construction is
        // still used; with none, the tap does nothing.
        ActionHandler callback = owner.holder.actionListener;
        if (callback != null) {
            ((ChatFragment2) callback).sendMessage( null, value);
        }
    }

}
