/*
 * Runs a client action when a rich card button is tapped, unless that action is already recorded
 * for the message. onClick scans the shared pending-action list, where each entry maps message ids
 * to action records, and compares each record with the three stored strings.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;
import model.ActionRecord;
import app.chat.action.PendingActions;

import com.zoho.livechat.android.LiveChatRuntime;

import java.util.ArrayList;
import java.util.Hashtable;

public final class MessageClickListener implements View.OnClickListener{
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;
    public final ChatMessage message;

    public MessageClickListener(RichCardViewHolder.ActionsAdapter owner, ChatMessage messageArg, String first, String second, String third) {
        this.message = messageArg;
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<Hashtable> activeContainer = PendingActions.actions;
        // pending unless a matching action record exists for this message
        boolean isCardStatusPending = true;
        if (activeContainer != null && activeContainer.size() > 0) {
            for (int i = 0; i < activeContainer.size(); i++) {
                Hashtable pendingOption = activeContainer.get(i);
                ActionRecord item;
                // A record matches only if its client action name, label and name equal the first,
                // second and third values; any single match marks the action as handled.
                if (pendingOption != null && (item = (ActionRecord) pendingOption.get(message.msgId)) != null && item.clientActionName.equals(firstValue) && item.label.equals(secondValue) && item.name.equals(thirdValue)) {
                    isCardStatusPending = false;
                }
            }
        }
        if (isCardStatusPending) {
            ArrayList list = LiveChatRuntime.ClientActions.names;
            // Only the first two values are passed on; the third serves only the match above.
            LiveChatRuntime.ClientActions.run(message.msgId, firstValue, secondValue);
        }
    }
}
