package events;

/** A host's listener of the chat SDK's events ("sdk_open", ...). */
public interface EventHandler {
    void handle(Object data, String event);
}
