/*
 * Handles a tap on a department entry. It reaches the owning adapter's actionListener, which must
 * be a ChatFragment2 or the cast throws, and it does nothing when that listener is null. When no
 * confirmation is required, the department is selected at once. Otherwise the fragment shows a
 * confirmation with an empty message, and its listener carries both the fragment and the
 * department.
 */
package chat.widget;

import android.view.View;

import app.chat.AgentStatus;
import app.chat.util.StringUtils;
import chat.listener.ActionHandler;
import chat.ui.ChatFragment2;
import chat.ui.RefreshClickListener;

public final class ActionClickListener2 implements View.OnClickListener {
    public final MessageViewHolder.DepartmentAdapter holder;
    public final AgentStatus item;

	public ActionClickListener2(MessageViewHolder.DepartmentAdapter departmentAdapter, AgentStatus agentStatus) {
        this.holder = departmentAdapter;
        this.item = agentStatus;
    }

	@Override
    public final void onClick(View view) {
        ActionHandler actionListener = this.holder.owner.actionListener;
        if (actionListener != null) {
            ChatFragment2 chatFragment = (ChatFragment2) actionListener;
            if (!StringUtils.isConfirmationRequired()) {
                chatFragment.selectDepartment(this.item);
            } else {
                AgentStatus item = this.item;
                chatFragment.showConfirmation("", new RefreshClickListener(chatFragment, item));
            }
        }
    }
}
