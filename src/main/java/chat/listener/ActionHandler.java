package chat.listener;

import java.util.Hashtable;

/** Sends the value a card input submits; the chat screen (ChatFragment2) is one. */
public interface ActionHandler {
    /** value: {"type": ..., "value": ...}; displayText: the answer as the visitor sees it. */
    void onSubmit(Hashtable value, String displayText);
}
