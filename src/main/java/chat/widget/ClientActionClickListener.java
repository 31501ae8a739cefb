/*
 * Handles a tap on a client-action button. If no entry in PendingActions.actions matches this
 * message id, action name, label and name, the action is passed to
 * LiveChatRuntime.ClientActions.run. Otherwise the tap does nothing, so a pending action is not
 * sent a second time.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatMessage;
import app.chat.action.PendingActions;
import model.ActionRecord;

import com.zoho.livechat.android.LiveChatRuntime;

import java.util.ArrayList;
import java.util.Hashtable;

public final class ClientActionClickListener implements View.OnClickListener {
    public final ChatMessage message;
    public final String actionName;
    public final String label;
    public final String name;

    @Override
    public final void onClick(View view) {
        // The loop keeps scanning after a match; any single match is enough to block the tap.
        boolean isNewAction = true;
        ArrayList<Hashtable> pendingActions = PendingActions.actions;
        if (pendingActions != null && pendingActions.size() > 0){
            for (int i = 0; i < pendingActions.size(); i++) {
                Hashtable<String, ActionRecord> pendingHash = pendingActions.get(i);
                if (pendingHash != null) {
                    ActionRecord pendingRecord = pendingHash.get(message.msgId);
                    if (pendingRecord != null && pendingRecord.clientActionName.equals(actionName) && pendingRecord.label.equals(label) &&
                            pendingRecord.name.equals(name)){
                        isNewAction = false;
                    }
                }
            }
        }

        if (isNewAction) {
            // A registered client action goes to the host's listener.
            ArrayList clientActionNames = LiveChatRuntime.ClientActions.names;
            // Only the message id, action name and label are passed on; name is used just for
            // matching.
            LiveChatRuntime.ClientActions.run(message.msgId, actionName, label);
        }
    }

    public ClientActionClickListener(ActionsCardHolder.ActionAdapter adapter, ChatMessage message, String actionName, String actionLabel, String actionname) {
        this.message = message;
        this.actionName = actionName;
        this.label = actionLabel;
        this.name = actionname;
    }
}
