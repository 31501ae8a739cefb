package chat.listener;

/** Follows a conversation's waiting countdown (chat2.LongCountdownTimer). */
public interface ConversationSyncListener {
    void onProgress(long timeLeft);

    /** The waiting time is over: the conversation's state is fetched again. */
    void fetchDetails();
}
