/*
 * Builds an agent's presence snapshot from a status map and decides whether a chat can be routed
 * to that agent. The constructor copies every field once, and isAvailable then combines them with
 * the static StringUtils.isEnabled() check.
 */
package app.chat;

import app.chat.util.MapValues;

import app.chat.util.StringUtils;

import java.util.Hashtable;

public final class AgentStatus {
    public final boolean available;
    public final boolean engaged;
    public final int queueSize;
    public final int currentQueueSize;
    public final String id;
    public final String name;

    public AgentStatus(Hashtable status) {
        this.id = StringUtils.asString(status.get("id"));
        this.name = StringUtils.asString(status.get("name"));
        // Either "available" or "true", in any letter case, counts as available; any other status
        // text gives false.
        this.available = StringUtils.asString(status.get("status")).equalsIgnoreCase("available") || StringUtils.asString(status.get("status")).equalsIgnoreCase("true");
        this.engaged = StringUtils.asBoolean(status.get("is_engaged"));
        this.queueSize = MapValues.getInt(status, "queue_size");
        this.currentQueueSize = MapValues.getInt(status, "current_queue_size");
    }

    // Free and online, or (when enabled) still room left in the queue.
    public final boolean isAvailable() {
        // && binds before ||, so with the check on, engaged=true, queueSize=5 and
        // currentQueueSize=3 still return true through the queue branch.
        return !this.engaged && this.available || StringUtils.isEnabled() && this.currentQueueSize < this.queueSize;
    }
}
