package chat.listener;

import java.util.Hashtable;

/** The result of a card's picker (calendar, time slots): the value to send and its display text. */
public interface ActionCallback {
    void onResult(Hashtable value, String displayText);
}
