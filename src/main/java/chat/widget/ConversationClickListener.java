/*
 * Forwards a tap on a conversation row to the holder's listener. The listener is cast to
 * ConversationListActionsImpl and receives the conversation captured when this listener was built.
 */
package chat.widget;

import android.view.View;

import app.chat.ChatSession;
import chat.ui.ConversationListFragment;

public final class ConversationClickListener implements View.OnClickListener {
    public final ConversationViewHolder holder;
    public final ChatSession conversation;

    public ConversationClickListener(ConversationViewHolder holder, ChatSession conversation) {
        this.holder = holder;
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View view) {
        ConversationListFragment.ConversationListActions listener = holder.listener;
        ConversationListFragment.ConversationListActionsImpl impl = (ConversationListFragment.ConversationListActionsImpl) listener;
        impl.onConversationClick(conversation);
    }
}
