package chat.listener;

/** A conversation row that keeps its stored conversation in step. */
public interface ConversationViewListener {
    void refreshConversation();

    void onTimeChanged(long timeLeft);
}
