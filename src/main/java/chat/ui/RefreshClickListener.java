/*
 * On any button click, prepares the owning chat fragment for an action, then asks it to refresh
 * the status of the given agent item.
 */
package chat.ui;

import android.content.DialogInterface;

import app.chat.AgentStatus;

public final class RefreshClickListener implements DialogInterface.OnClickListener {

    public final AgentStatus item;

    public final ChatFragment2 owner;

    public RefreshClickListener(ChatFragment2 owner, AgentStatus item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        owner.prepareForAction();
        owner.refreshStatus(item);
    }
}
