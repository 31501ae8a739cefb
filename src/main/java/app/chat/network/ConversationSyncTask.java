package app.chat.network;

import app.chat.util.StringUtils;

/** Brings the stored conversations in step with the server (their status, operator, last message). */
public final class ConversationSyncTask extends Thread {
    public final String conversationId;
    public final boolean silent;

    public ConversationSyncTask(String conversationId, boolean silent) {
        this.conversationId = conversationId;
        this.silent = silent;
    }

    @Override
    public void run() {
        StringUtils.syncConversations();
        if (!silent) {
            app.chat.ChatSession session = StringUtils.getChatByConversationId(conversationId);
            if (session != null) app.chat.util.ChatStorage.notifyChat(session.chatId);
        }
    }
}
