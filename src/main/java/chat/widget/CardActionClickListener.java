/*
 * Handles a tap on a card's client-action button by scanning the shared PendingActions.actions
 * list for a record under the message id with the same client action name, label and name. The
 * client action runs only when no such record is found, so taps on an action that is still
 * pending, or whose finished record is still listed, do nothing.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Hashtable;

import model.ActionRecord;
import app.chat.action.PendingActions;

public final class CardActionClickListener implements View.OnClickListener {
    /**
     * The message, whose msgId keys the records in PendingActions.actions.
     */
    public final ChatMessage action;
    public final String clientActionName;
    public final String label;
    public final String name;

    public CardActionClickListener(ActionsCardViewHolder.ActionsAdapter actionsAdapter, ChatMessage message, String clientActionName, String label, String name) {
        this.action = message;
        this.clientActionName = clientActionName;
        this.label = label;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<Hashtable> pending = PendingActions.actions;
        boolean notPending = true;
        if (pending != null && pending.size() > 0) {
            for (int i = 0; i < pending.size(); i++) {
                Hashtable entry = pending.get(i);
                if (entry != null) {
                    ActionRecord record = (ActionRecord) entry.get(this.action.msgId);
                    if (record != null && record.clientActionName.equals(this.clientActionName) && record.label.equals(this.label) && record.name.equals(this.name)) {
                        notPending = false;
                        break;
                    }
                }
            }
        }
        // Runs the action with the message id, client action name and label; name is used only for
        // matching.
        if (notPending) {
            ArrayList clientActions = com.zoho.livechat.android.LiveChatRuntime.ClientActions.names;
            com.zoho.livechat.android.LiveChatRuntime.ClientActions.run(this.action.msgId, this.clientActionName, this.label);
        }
    }
}
