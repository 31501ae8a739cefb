package model;

import app.chat.action.ActionTimer;
import chat.sync.ChatSyncUtil;

/**
 * A client action a card's button started: the message and action, what the button says, the
 * host's answer (status "success" or "failure", statusText; "Timeout" when it never came) and its
 * timer.
 */
public final class ActionRecord {
    public final String msgId;
    public final String actionId;
    public final String name;
    public final String label;
    public final String clientActionName;
    public String status;
    public String statusText;
    public ActionTimer timer;
    /** When the action started, on the sync clock; 0 once it ended. */
    public long startTime = ChatSyncUtil.getTimeSinceSync();

    public ActionRecord(String msgId, String actionId, String name, String label, String clientActionName, String status, String statusText, ActionTimer timer) {
        this.msgId = msgId;
        this.actionId = actionId;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
        this.status = status;
        this.statusText = statusText;
        this.timer = timer;
    }
}
