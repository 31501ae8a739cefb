/*
 * Holds a message's input details: format, suggestions, target field name, whether it may be
 * skipped, an optional input card and a display card. The constructor reads a parsed map and
 * toHashtable writes the same keys back. The nested InputCard is converted through its own
 * toHashtable, so the result is a plain tree of maps and lists ready for JSON output.
 */
package app.chat;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public final class MessageMeta {
    public final String format;
    public final ArrayList suggestions;
    public final String fieldName;
    public boolean skippable;
    public InputCard inputCard;
    /** The question's display card as sent ({"validate": ...}), kept for the message stored from this meta. */
    public Hashtable displayCard;

    public MessageMeta(Hashtable h) {
        if (h.containsKey("input_card")) {
            this.inputCard = new InputCard((Hashtable) h.get("input_card"));
        }
        this.suggestions = (ArrayList) h.get("suggestions");
        this.format = (String) h.get("format");
        this.fieldName = (String) h.get("field_name");
        this.displayCard = (Hashtable) h.get("display_card");
        // skippable must be a Boolean or the cast throws; an absent key leaves it false.
        if (h.containsKey("skippable")) {
            this.skippable = (Boolean) h.get("skippable");
        }
    }

    public final Hashtable toHashtable() {
        Hashtable ht = new Hashtable();
        if (this.format != null) {
            ht.put("format", this.format);
        }
        // skippable is always written, false included, unlike the optional keys around it.
        ht.put("skippable", this.skippable);
        if (this.fieldName != null) {
            ht.put("field_name", this.fieldName);
        }
        if (this.inputCard != null) {
            ht.put("input_card", this.inputCard.toHashtable());
        }
        if (this.suggestions != null) {
            ht.put("suggestions", this.suggestions);
        }
        if (this.displayCard != null) {
            ht.put("display_card", this.displayCard);
        }
        return ht;
    }

    @Override
    public final String toString() {
        return JsonUtils.toJson(toHashtable());
    }

    /**
     * As a non-static inner class, InputCard can only be created with an enclosing MessageMeta
     * instance, as the constructor above does.
     */
    public final class InputCard {
        public final String visibility;
        public int maxLength;
        public final ArrayList options;
        public final String placeholder;
        public final String type;

        public InputCard(Hashtable h) {
            this.visibility = (String) h.get("visibility");
            // maxlength must arrive as an Integer; when it is absent maxLength stays 0.
            if (h.containsKey("maxlength")) {
                this.maxLength = (Integer) h.get("maxlength");
            }
            this.options = (ArrayList) h.get("options");
            this.placeholder = (String) h.get("placeholder");
            this.type = (String) h.get("type");
        }

        public final Hashtable toHashtable() {
            Hashtable ht = new Hashtable();
            if (this.visibility != null) {
                ht.put("visibility", this.visibility);
            }
            // maxlength is always written, so a card read without one comes back out with 0.
            ht.put("maxlength", this.maxLength);
            if (this.options != null) {
                ht.put("options", this.options);
            }
            if (this.placeholder != null) {
                ht.put("placeholder", this.placeholder);
            }
            if (this.type != null) {
                ht.put("type", this.type);
            }
            return ht;
        }

        @Override
        public final String toString() {
            return JsonUtils.toJson(toHashtable());
        }
    }
}
