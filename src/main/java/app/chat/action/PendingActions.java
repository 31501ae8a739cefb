package app.chat.action;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The client actions cards have started and not seen finish: one table per message id with its
 * ActionRecord.
 */
public final class PendingActions {
    public static ArrayList<Hashtable> actions = new ArrayList<>();
}
