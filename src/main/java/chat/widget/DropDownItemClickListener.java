/*
 * When the view is tapped, sends the captured value as a "drop-down" action through the owner's
 * actionHandler, using the same value as the display text.
 */
package chat.widget;

import android.view.View;

import java.util.Hashtable;

import chat.ui.ChatFragment2;

public final class DropDownItemClickListener implements View.OnClickListener {
    public final PhrasesCardViewHolder owner;
    public final String value;

    public DropDownItemClickListener(PhrasesCardViewHolder owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        Hashtable action = app.chat.util.MapValues.singleEntry("type", "drop-down");
        action.put("value", value);
        ((ChatFragment2) owner.actionHandler).handleAction(action, value);
    }
}
