/*
 * Click handler that runs a client action for a message unless a matching one is pending. It scans
 * PendingActions.actions, a list of tables keyed by message id, for an ActionRecord whose
 * clientActionName, label and name equal the stored category, title and subtitle. Only when none
 * matches does it call ClientActions.run with the message id, category and title.
 */
package chat.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.action.PendingActions;
import model.ActionRecord;

public final class TagSelectListener implements View.OnClickListener {

    public final ChatMessage item;
    public final String category;
    public final String title;
    public final String subtitle;

    @Override
    public final void onClick(View view) {
        boolean isFirstTag = true;
        if(PendingActions.actions != null && PendingActions.actions.size() > 0) {
            for (int i=0; i<PendingActions.actions.size(); i++) {
                Hashtable temp = PendingActions.actions.get(i);
                if(temp != null) {
                    ActionRecord rec = (ActionRecord) temp.get(item.msgId);
                    // The loop keeps going after a match, but the flag only moves from true to
                    // false, so later entries cannot reset it.
                    if(rec != null && (rec.clientActionName.equals(category) && rec.label.equals(title) && rec.name.equals(subtitle))) {
                        isFirstTag = false;
                    }
                }
            }
        }

        if (isFirstTag) {
            ArrayList listeners = com.zoho.livechat.android.LiveChatRuntime.ClientActions.names;
            // subtitle is used only in the duplicate check and is not passed to the action.
            com.zoho.livechat.android.LiveChatRuntime.ClientActions.run(item.msgId, category, title);
        }
    }

    /**
     * The adapter argument is not stored.
     */
    public TagSelectListener(ArticlesCardHolder.ActionsAdapter articlesCardHolder, ChatMessage item, String category, String title, String subtitle) {
        this.item = item;
        this.category = category;
        this.title = title;
        this.subtitle = subtitle;
    }
}
