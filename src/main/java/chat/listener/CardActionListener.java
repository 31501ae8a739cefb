package chat.listener;

import app.chat.ChatMessage;

/** Receives what the visitor does on a message's card; the chat screen (ChatFragment2) is one. */
public interface CardActionListener {
    /** The card (its image) was tapped. */
    void onCardClick(ChatMessage card);
}
