/*
 * Click handler that searches PendingActions.actions for an ActionRecord under this message's id.
 * A match needs the record's value, category, title and subtitle to equal the four stored strings.
 * The click counts as a first tag only when no entry matches.
 */
package chat.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.action.PendingActions;
import model.ActionRecord;

public final class TagAddListener implements View.OnClickListener {

    public final ChatMessage item;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;

    @Override
    public final void onClick(View view) {
        boolean isFirstTag = true;
        // A null or empty action list leaves the click counted as a first tag.
        if(PendingActions.actions != null && PendingActions.actions.size() > 0) {
            for (int i=0; i<PendingActions.actions.size(); i++) {
                Hashtable temp = PendingActions.actions.get(i);
                if(temp != null) {
                    ActionRecord rec = (ActionRecord) temp.get(item.msgId);
                    // All four fields must be equal. equals is called on the record's fields, so
                    // those fields must not be null.
                    if(rec != null && (rec.value.equals(value1) && rec.category.equals(value2) && rec.title.equals(value3) && rec.subtitle.equals(value4))) {
                        isFirstTag = false;
                        // One match settles the result, so the search stops here.
                        break;
                    }
                }
            }
        }

        if (isFirstTag) {
            ArrayList listeners = com.zoho.livechat.android.LiveChatRuntime.ClientActions.names;
        }
    }

    /**
     * The holder argument is not kept; only the message and the four strings are stored.
     */
    public TagAddListener(ListCardViewHolder.ButtonsAdapter holder, ChatMessage item, String value1, String value2, String value3, String value4) {
        this.item = item;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }
}
