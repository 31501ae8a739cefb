package app.chat;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The pre-chat form the server gives: its type ("conversation" asks the questions one by one in the
 * chat) and its questions as messages.
 */
public final class ChatForm {
    public final String type;
    public final ArrayList<MessageContent> messages = new ArrayList<>();

    public ChatForm(Hashtable form) {
        this.type = String.valueOf(form.get("type"));
        ArrayList list = (ArrayList) form.get("messages");
        if (list != null) {
            for (Object message : list) messages.add(new MessageContent((Hashtable) message));
        }
    }
}
