/*
 * Converts a message's text, display name and optional meta between a map and JSON. toString
 * writes the text under msg, the key the constructor reads, and nests meta as a map rather than as
 * a JSON string.
 */
package app.chat;

import json.JsonUtils;

import java.util.Hashtable;

public final class MessageContent {
    public final String dname;
    public String text;
    public MessageMeta meta;

    @Override
    public final String toString() {
        Hashtable ht = new Hashtable();
        if (this.text != null) {
            ht.put("msg", this.text);
        }
        if (this.dname != null) {
            ht.put("dname", this.dname);
        }
        if (this.meta != null) {
            ht.put("meta", this.meta.toHashtable());
        }
        return JsonUtils.toJson(ht);
    }

    public MessageContent(Hashtable h) {
        this.text = (String) h.get("msg");
        this.dname = (String) h.get("dname");
        if (h.containsKey("meta")) {
            this.meta = new MessageMeta((Hashtable) h.get("meta"));
        }
    }
}
