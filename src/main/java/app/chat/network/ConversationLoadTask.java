package app.chat.network;

import app.chat.ChatSession;
import app.chat.util.StringUtils;
import app.chat.util.TranscriptFetcher;

/** Loads a conversation's messages from its transcript on the server. */
public final class ConversationLoadTask extends Thread {
    public String conversationId;

    @Override
    public void run() {
        ChatSession session = StringUtils.getChatByConversationId(conversationId);
        if (session != null) new TranscriptFetcher(session.chatId, null, null, conversationId, 0, true, null).run();
    }
}
