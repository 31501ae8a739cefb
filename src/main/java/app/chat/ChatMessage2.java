/*
 * Turns a Hashtable of message fields into a ChatMessage2, with an optional input card, display
 * card, card data and handoff settings, each built by its own nested class from a sub-map under a
 * fixed key. resolveInputType reads those parsed parts in a fixed priority order to pick one of
 * the int view-type constants. Validation.validate checks typed text against a display card's
 * format string. toString goes the other way: it writes the fields back into a Hashtable under the
 * same keys the constructor reads, with InputCard supplying its own toMap, and hands the result to
 * JsonUtils.toJson. No field is changed inside this class after construction.
 */
package app.chat;

import android.util.Patterns;

import json.JsonUtils;
import util.FormatMatcher;
import app.chat.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

/**
 * A chat message read from a map, together with its cards.
 */
public final class ChatMessage2
{
    // Cards
    public static final int CARD_LINKS = 10;

    /**
     * Returned by resolveInputType for an "images" display card, and also for a display card whose
     * type is null but whose image is set.
     */
    public static final int CARD_IMAGES = 8;

    public static final int CARD_ARTICLES = 22;

    public static final int CARD_SUGGESTIONS = 35;

    public static final int CARD_SINGLE_PRODUCT = 32;

    public static final int CARD_MULTIPLE_PRODUCT = 33;

    public static final int CARD_VIDEO = 39;

    public static final int CARD_RESOURCE = 37;

    // Input cards
    public static final int INPUT_SINGLE_SELECT = 9;

    /**
     * The INPUT_ constants are returned by resolveInputType only when the input card's type
     * matches the paired string, ignoring case; for example "Multiple-Select" yields 13.
     */
    public static final int INPUT_MULTIPLE_SELECT = 13;

    public static final int INPUT_EMOTICONS = 11;

    public static final int INPUT_LIKE = 12;

    public static final int INPUT_CALENDAR = 14;

    public static final int INPUT_TIMESLOTS = 17;

    public static final int INPUT_DATE_TIMESLOTS = 18;

    /**
     * Returned for the input card type "range-calendar".
     */
    public static final int INPUT_RANGE_CALENDER = 16;

    public static final int INPUT_SLIDER = 20;
    /**
     * Returned for "range-slider"; a plain "slider" yields INPUT_SLIDER instead, since each string
     * is compared in full.
     */
    public static final int INPUT_RANGE_SLIDER = 21;

    public static final int INPUT_RATING = 15;

    public static final int INPUT_LOCATION = 19;

    public static final int INPUT_TEXT_NAME = 27;

    public static final int INPUT_TEXT_EMAIL = 28;

    public static final int INPUT_TEXT_TELEPHONE = 29;

    public static final int INPUT_TEXT_URL = 30;

    public static final int INPUT_DROP_DOWN = 34;

    public static final int INPUT_TEXT_PASSWORD = 36;

    /**
     * Private, yet still returned to callers by the public resolveInputType when the card data
     * type is exactly "location".
     */
    private static final int LOCATION_MESSAGE = 24;

    /**
     * Unique ID
     */
    public String id;

    /**
     * The time at which the message was created
     */
    public long   createdTime;
    /**
     * Stays 0 when "last_modified_time" is absent, and toString still writes that 0; createdTime
     * behaves the same way.
     */
    public long   lastModifiedTime;

    /**
     * False unless the map has "hand_off"; the cast at construction needs a Boolean value there.
     */
    public boolean handOff;

    /**
     * When this is non-null and has a non-null type, it alone decides resolveInputType's result
     * and the display card is never consulted.
     */
    public InputCard inputCard;

    /**
     * Consulted by resolveInputType only when the input card is absent or has no type.
     */
    public DisplayCard displayCard;

    /**
     * Set only when "card_data" holds a Hashtable, so a missing, null or differently typed value
     * leaves it null.
     */
    public CardData cardData;

    /**
     * The raw list from "suggestions", kept as is; null when the key is absent, in which case
     * toString omits it.
     */
    public final ArrayList        suggestions;

    public HandoffConfig handoffConfig;

    public String  action;
    /**
     * False unless "allow_typing" is present; unlike handOff and skippable, its value goes through
     * StringUtils.toBoolean instead of a Boolean cast.
     */
    public boolean allowTyping;

    /**
     * Final and filled on every construction from "typing_delay" by MapValues.getInt, so toString
     * always writes it.
     */
    public final int     typingDelay;

    /**
     * Indicates if the user can skip a particular prompt.
     */
    public boolean skippable;

    /**
     * The raw list under "campaign_suggestions", null when absent.
     */
    public final ArrayList campaignSuggestions;

    /**
     * Indicates if the input is to be hidden after the current message
     */
    public final boolean hideInput;

    /**
     * Final and always assigned from StringUtils.toBoolean on "form_msg", even when the key is
     * missing; toString always writes it.
     */
    public final boolean formMsg;

    /**
     * Checked last in resolveInputType, and only when there is neither a display card nor card
     * data.
     */
    public String    resourceType;

    public String                  title;

    /**
     * Constructs a new ChatMessage2 from the given map
     */
    @SuppressWarnings({ "unchecked", "Java8MapApi" })
    public ChatMessage2(Hashtable map)
    {
        // Each nested card is built only when its key exists; a present key with a null value is
        // not possible in a Hashtable, but a value of another type fails the cast with
        // ClassCastException.
        if (map.containsKey("input_card")) {
            inputCard = new InputCard((Hashtable) map.get("input_card"));
        }

        if (map.containsKey("display_card")) {
            displayCard = new DisplayCard((Hashtable) map.get("display_card"));
        }

        // Assigned without a key check, because Hashtable.get returns null for a missing key and
        // the field is final.
        this.suggestions = (ArrayList) map.get("suggestions");

        if (map.containsKey("hand_off")) {
            // Unboxing cast: a value that is not a Boolean throws ClassCastException and aborts
            // construction.
            this.handOff = (boolean) map.get("hand_off");
        }

        if (map.containsKey("handoff_config")) {
            this.handoffConfig = new HandoffConfig((Hashtable)map.get("handoff_config"));
        }

        // instanceof guards both a missing key and a non-map value, so card data never causes a
        // cast failure here.
        if (map.get("card_data") instanceof Hashtable) {
            this.cardData = new CardData((Hashtable) map.get("card_data"));
        }

        // Typing delay is read through a helper rather than a direct cast, leaving number
        // conversion to MapValues.getInt.
        this.typingDelay = app.chat.util.MapValues.getInt(map, "typing_delay");

        if (map.containsKey("skippable")) {
            this.skippable = (boolean) map.get("skippable");
        }

        // Read unconditionally because the field is final; toBoolean receives null when "form_msg"
        // is missing.
        this.formMsg = StringUtils.toBoolean(map.get("form_msg"));

        if (map.containsKey("action")) {
            this.action = (String) map.get("action");
        }

        this.campaignSuggestions = (ArrayList) map.get("campaign_suggestions");

        this.hideInput = StringUtils.toBoolean(map.get("hide_input"));

        if (map.containsKey("resource_type")) {
            // String fields such as resource type, title, id and behaviour pass through
            // StringUtils.asString, whereas the nested card classes mostly cast to String
            // directly.
            this.resourceType = StringUtils.asString(map.get("resource_type"));
        }

        if (map.containsKey("creator")) {
            // Creator, last modifier and operation user are kept as raw Hashtables and written
            // back unchanged by toString.
            this.creator = (Hashtable) map.get("creator");
        }

        if (map.containsKey("last_modifier")) {
            this.lastModifier = (Hashtable) map.get("last_modifier");
        }

        if (map.containsKey("title")) {
            this.title = StringUtils.asString(map.get("title"));
        }

        if (map.containsKey("id")) {
            this.id = StringUtils.asString(map.get("id"));
        }

        if (map.containsKey("behaviour")) {
            this.behaviour = StringUtils.asString(map.get("behaviour"));
        }

        if (map.containsKey("operation_user")) {
            this.operationUser = (Hashtable) map.get("operation_user");
        }

        if (map.containsKey("last_modified_time")) {
            // Timestamps are read through MapValues.getLong only when present, leaving 0
            // otherwise.
            this.lastModifiedTime = app.chat.util.MapValues.getLong(map, "last_modified_time");
        }

        if (map.containsKey("created_time")) {
            this.createdTime = app.chat.util.MapValues.getLong(map, "created_time");
        }

        if (map.containsKey("allow_typing")) {
            this.allowTyping = StringUtils.toBoolean(map.get("allow_typing"));
        }
    }

    /**
     * Declared after the constructor but still assigned by it from "behaviour".
     */
    public        String       behaviour;

    public Hashtable creator;

    public Hashtable lastModifier;

    public Hashtable operationUser;

    /**
     * Holds a typed payload: the type string and an untyped value; resolveInputType reads only the
     * type, comparing it case-sensitively.
     */
    public static final class CardData {
        public final String type;
        /**
         * Any object from "value"; toString writes it back only when it is non-null.
         */
        public final Object value;

        @SuppressWarnings({"unchecked"})
        public CardData(Hashtable map)
        {
            // Both keys may be missing, leaving the fields null; toString then writes an empty
            // "card_data" map.
            this.type  = StringUtils.asString(map.get("type"));
            this.value = map.get("value");
        }
    }

    /**
     * Holds the two strings under "handoff_config"; toString writes each one back only when it is
     * non-null.
     */
    public static final class HandoffConfig {
        public final String text;
        public final String ack;

        @SuppressWarnings({ "unchecked" })
        public HandoffConfig(Hashtable map)
        {
            this.text = StringUtils.asString(map.get("text"));
            this.ack  = StringUtils.asString(map.get("ack"));
        }
    }

    /**
     * Describes what input the user is asked for; type drives resolveInputType, and toMap rebuilds
     * a map with the same keys the constructor reads.
     */
    public static final class InputCard {
        /**
         * Stays false unless "multiple" is present; toMap always writes it.
         */
        public       boolean           multiple = false;
        public final String            type;
        public final ArrayList options;
        /**
         * level, maxSelection and minSelection default to 0, and toMap treats 0 as absent, so a
         * stored 0 and a missing key give the same result after a round trip.
         */
        public       int               level;
        public       int               maxSelection;
        public       int               minSelection;
        public       boolean           time;
        public       boolean           tz;
        public final String            to;
        public final String            from;
        public final String            format;
        public final String            timeformat;
        /**
         * The constructor fills at most one of slots and slotsMap, depending on whether "slots"
         * holds a list or a map.
         */
        public       ArrayList         slots;
        public       Hashtable         slotsMap;
        public final ArrayList         values;
        public final String            label;
        public final String            radius;
        public final String            lat;
        public final String            lng;
        public final String            placeholder;
        public final ArrayList         error;
        public final String            value;
        public String          selectLabel;

        @SuppressWarnings({"unchecked"})
        public InputCard(Hashtable map)
        {
            // Direct cast: a non-String value throws ClassCastException; a missing key leaves type
            // null.
            this.type       = (String) map.get("type");
            this.options    = (ArrayList) map.get("options");

            if (map.containsKey("level")) {
                // Casting Object to int unboxes through Integer, so a Long or Double value here
                // throws ClassCastException.
                this.level = (int) map.get("level");
            }

            if (map.containsKey("max_selection")) {
                this.maxSelection = (int) map.get("max_selection");
            }

            if (map.containsKey("min_selection")) {
                this.minSelection = (int) map.get("min_selection");
            }

            if (map.containsKey("time")) {
                // time needs a real Boolean, while tz below goes through StringUtils.toBoolean.
                this.time = (boolean) map.get("time");
            }

            if (map.containsKey("tz")) {
                this.tz = StringUtils.toBoolean(map.get("tz"));
            }

            this.to       = (String) map.get("to");
            this.from     = (String) map.get("from");
            this.format   = (String) map.get("format");
            this.timeformat   = (String) map.get("timeformat");

            Object slots = map.get("slots");

            // Any other kind of value, or a missing key, leaves both slots and slotsMap null.
            if (slots instanceof ArrayList) {
                this.slots = (ArrayList) map.get("slots");
            } else if (slots instanceof Hashtable) {
                this.slotsMap = (Hashtable) map.get("slots");
            }

            this.values     = (ArrayList) map.get("values");
            this.label       = (String) map.get("label");
            this.radius      = (String) map.get("radius");
            this.lat         = (String) map.get("lat");
            this.lng         = (String) map.get("lng");
            this.placeholder = (String) map.get("placeholder");
            this.error       = (ArrayList) map.get("error");
            this.value       = (String) map.get("value");

            if (map.containsKey("multiple")) {
                this.multiple = (boolean) map.get("multiple");
            }

            if (map.containsKey("select_label")) {
                this.selectLabel = (String) map.get("select_label");
            }
        }

        /**
         * Hashtable rejects null values, which is why each optional field is checked first; type
         * is put unchecked, so toMap throws NullPointerException when type is null.
         */
        public Hashtable toMap()
        {
            Hashtable map = new Hashtable();

            map.put("type", this.type);

            if (this.options != null) {
                map.put("options", this.options);
            }

            if (this.level != 0) {
                map.put("level", this.level);
            }

            if (this.maxSelection != 0) {
                map.put("max_selection", this.maxSelection);
            }

            if (this.minSelection != 0) {
                map.put("min_selection", this.minSelection);
            }

            // time and tz are always written, so a card without them reads back as false for both.
            map.put("time", this.time);
            map.put("tz", this.tz);

            if (this.from != null) {
                map.put("from", this.from);
            }

            if (this.to != null) {
                map.put("to", this.to);
            }

            if (this.format != null) {
                map.put("format", this.format);
            }

            if (this.timeformat != null) {
                map.put("timeformat", this.timeformat);
            }

            if (this.slots != null) {
                map.put("slots", this.slots);
            }

            // Written after slots, so if both fields were set the map value would replace the list
            // under "slots".
            if (this.slotsMap != null) {
                map.put("slots", this.slotsMap);
            }

            if (this.values != null) {
                map.put("values", this.values);
            }

            if (this.label != null) {
                map.put("label", this.label);
            }

            if (this.radius != null) {
                map.put("radius", this.radius);
            }

            if (this.lat != null) {
                map.put("lat", this.lat);
            }

            if (this.lng != null) {
                map.put("lng", this.lng);
            }

            if (this.placeholder != null) {
                map.put("placeholder", this.placeholder);
            }

            if (this.error != null) {
                map.put("error", this.error);
            }

            if (this.value != null) {
                map.put("value", this.value);
            }

            // multiple is always written, even when false.
            map.put("multiple", this.multiple);

            if (this.selectLabel != null) {
                map.put("select_label", this.selectLabel);
            }

            return map;
        }

        /**
         * JSON text of toMap, so it has the same requirement that type is non-null.
         */
        @Override
        public final String toString()
        {
            Hashtable inputCard = toMap();

            return JsonUtils.toJson(inputCard);
        }
    }

    /**
     * Describes content shown to the user; only some fields are read for each type, and toString
     * in the outer class serialises it field by field because there is no toMap here.
     */
    public static final class DisplayCard {
        public final String                image;
        public final String                imagePosition;
        public final String                type;
        public final ArrayList       links;
        public final String                description;

        public final ArrayList       articles;

        /**
         * Non-null only when the map had "validate"; it supplies the format and error text used
         * for checking typed input.
         */
        public       Validation            validation;
        public final boolean               hideLabel;
        /**
         * title and subtitle are filled only for the "single-product" type and stay null for all
         * others.
         */
        public       String                title;
        public       String          subtitle;
        /**
         * elements are read for both "single-product" and "multiple-product".
         */
        public       ArrayList elements;
        public       ArrayList         actions;
        public       ArrayList phrases;
        public               String          url;
        public Hashtable linkInfo;

        @SuppressWarnings({"unchecked"})
        public DisplayCard(Hashtable map)
        {
            this.image         = (String) map.get("image");
            this.imagePosition = (String) map.get("image_position");
            this.type          = (String) map.get("type");
            this.links         = (ArrayList) map.get("links");
            this.description   = (String) map.get("description");
            this.articles      = (ArrayList) map.get("articles");

            // Presence of the key is enough; a value that is not a Hashtable throws
            // ClassCastException.
            if (map.containsKey("validate")) {
                this.validation = new Validation((Hashtable) map.get("validate"));
            }

            this.hideLabel = StringUtils.toBoolean(map.get("hide_label"));

            // Type checks ignore case, so "Single-Product" also fills the product fields.
            if (this.type != null && this.type.equalsIgnoreCase("single-product")) {
                this.title    = (String) map.get("title");
                this.subtitle = (String) map.get("subtitle");
                this.elements = (ArrayList) map.get("elements");
                this.actions  = (ArrayList) map.get("actions");
            }

            if (this.type != null && this.type.equalsIgnoreCase("multiple-product")) {
                this.elements = (ArrayList) map.get("elements");
            }

            // Runs for every type, so actions are read whatever the type, and for single-product
            // this reassigns the same list read above.
            this.actions = (ArrayList) map.get("actions");

            if (map.containsKey("phrases")) {
                this.phrases = (ArrayList) map.get("phrases");
            }

            if (map.containsKey("url")) {
                this.url = StringUtils.asString(map.get("url"));
            }

            if (map.containsKey("link_info")) {
                this.linkInfo = (Hashtable) map.get("link_info");
            }
        }

    }

    /**
     * Pairs a format name with an error string; validate interprets the format, and the error text
     * is only stored and serialised.
     */
    public static final class Validation {
        public final String format;
        public final String error;

        @SuppressWarnings({ "unchecked", "Java8MapApi" })
        public Validation(Hashtable map)
        {
            this.format = (String) map.get("format");
            this.error  = (String) map.get("error");
        }

        /**
         * Returns true when text fits the format. Named formats are checked first, then two length
         * forms through FormatMatcher; unknown formats pass. A null format or null text throws
         * NullPointerException.
         */
        @SuppressWarnings({ "ConstantConditions" })
        public boolean validate(String text)
        {
            // "name" accepts any text, including an empty string.
            if (this.format.equals("name")) {
                return true;
            } else if (this.format.equals("email")) {
                // Uses Android's email pattern on the trimmed text; matches() requires the whole
                // string to fit.
                return Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
            } else if (this.format.equals("phoneno")) {
                // Accepts an optional country prefix of 1 to 3 digits with an optional plus, then
                // groups of 3, 3 and 4 or 5 digits with optional separators and an optional
                // extension such as " x12", or else a bare run of 8 to 11 digits; for example
                // "12345678" passes through the second form.
                Pattern PHONE_PATTERN = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                return PHONE_PATTERN.matcher(text.trim()).matches();
            } else if (this.format.equals("number")) {
                // Any text Double.parseDouble accepts counts as a number, so "1e3", "-2.5" and
                // "NaN" all pass.
                String trimmed = text.trim();
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean isNumber = true;

                try {
                    Double.parseDouble(trimmed);
                } catch (NumberFormatException ex) {
                    isNumber = false;
                }

                return isNumber;
            } else if (this.format.equals("website")) {
                return Patterns.WEB_URL.matcher(text.trim()).matches();
            } else {
                // The pattern's matcher is replaced by one over the format string itself, so this
                // branch is taken only when the whole format fits NUMBER_LENGTH_PATTERN.
                FormatMatcher lengthRegex = new FormatMatcher(FormatMatcher.NUMBER_LENGTH_PATTERN);
                lengthRegex.matcher = FormatMatcher.NUMBER_LENGTH_PATTERN.matcher(this.format);

                if (lengthRegex.matcher.matches()) {
                    int    min;
                    int    max;
                    // Group 1 holds either a single maximum or a "min-max" pair.
                    String length = lengthRegex.matcher.group(1);

                    // A pair such as "3-5" gives min 3 and max 5; a single value such as "5" gives
                    // min 0 and max 5.
                    if (length.contains("-")) {
                        String[] parts = length.split("-");
                        min = StringUtils.parseInt(parts[0].trim());
                        max = StringUtils.parseInt(parts[1].trim());
                    } else {
                        max = StringUtils.parseInt(length);
                        min = 0;
                    }

                    boolean isDigit;

                    try {
                        // Parses the untrimmed text, so surrounding spaces count toward the length
                        // below.
                        Double.parseDouble(text);
                        isDigit = true;
                    } catch (NumberFormatException ex) {
                        isDigit = false;
                    }

                    // Only a number of the allowed length passes
                    return isDigit && !(text.length() < min || text.length() > max);
                } else {
                    // Tried only when the number-length form did not match; it uses the same min
                    // and max rules but has no numeric test.
                    FormatMatcher sizeRegex = new FormatMatcher(FormatMatcher.TEXT_LENGTH_PATTERN);
                    sizeRegex.matcher = FormatMatcher.TEXT_LENGTH_PATTERN.matcher(this.format);

                    if (sizeRegex.matcher.matches()) {
                        int    min;
                        int    max;
                        String length = sizeRegex.matcher.group(1);

                        if (length.contains("-")) {
                            String[] parts = length.split("-");
                            min = StringUtils.parseInt(parts[0].trim());
                            max = StringUtils.parseInt(parts[1].trim());
                        } else {
                            max = StringUtils.parseInt(length);
                            min = 0;
                        }

                        // Bounds are inclusive: with group "2-4", "abc" passes and "abcde" fails
                        // on length 5.
                        return !(text.length() < min || text.length() > max);
                    }
                }

                // A format matching neither length pattern accepts any text.
                return true;
            }
        }
    }

    /**
     * Resolves the view type of this message from its cards, or returns the given default.
     */
    public final int resolveInputType(int defaultInputType)
    {
        // An input card with a type always decides the result, even when the type is unknown; in
        // that case the default is returned without looking at the display card.
        if (this.inputCard != null && this.inputCard.type != null) {

            // Each comparison ignores case, so "SELECT" and "select" both map to
            // INPUT_SINGLE_SELECT.
            if ("select".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_SINGLE_SELECT;
            } else if ("multiple-select".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_MULTIPLE_SELECT;
            } else if ("happiness-rating".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_EMOTICONS;
            } else if ("like".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_LIKE;
            } else if ("calendar".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_CALENDAR;
            } else if ("timeslots".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TIMESLOTS;
            } else if ("date-timeslots".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_DATE_TIMESLOTS;
            } else if ("range-calendar".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_RANGE_CALENDER;
            } else if ("slider".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_SLIDER;
            } else if ("range-slider".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_RANGE_SLIDER;
            } else if ("star-rating".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_RATING;
            } else if ("location".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_LOCATION;
            } else if ("name".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TEXT_NAME;
            } else if ("email".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TEXT_EMAIL;
            } else if ("tel".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TEXT_TELEPHONE;
            } else if ("url".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TEXT_URL;
            } else if ("drop-down".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_DROP_DOWN;
            } else if ("password".equalsIgnoreCase(this.inputCard.type)) {
                return INPUT_TEXT_PASSWORD;
            }

            return defaultInputType;
        }

        // The display card, card data and resource type branches form one else-if chain, so only
        // the first non-null one of these is consulted.
        if (this.displayCard != null) {
            // A display card with an unknown type falls through to the default; its image is
            // checked only when the type is null.
            if (this.displayCard.type != null) {
                if ("links".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_LINKS;
                } else if ("articles".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_ARTICLES;
                } else if ("images".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_IMAGES;
                } else if ("single-product".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_SINGLE_PRODUCT;
                } else if ("multiple-product".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_MULTIPLE_PRODUCT;
                } else if ("suggestions".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_SUGGESTIONS;
                } else if ("video".equalsIgnoreCase(this.displayCard.type)) {
                    return CARD_VIDEO;
                }
            }

            else if (this.displayCard.image != null) {
                return CARD_IMAGES;
            }
        }

        else if (this.cardData != null) {
            // Case-sensitive, unlike the card-type checks above, so "Location" does not match.
            if ("location".equals(this.cardData.type)) {
                return LOCATION_MESSAGE;
            }
        }

        else if (this.resourceType != null) {
            // Reached only when there is no display card and no card data; the resource type's
            // value is not inspected.
            return CARD_RESOURCE;
        }

        // Also returned for a display card with an unknown type and for card data whose type is
        // not "location".
        return defaultInputType;
    }

    /**
     * Builds a Hashtable with the keys the constructor reads and converts it with
     * JsonUtils.toJson; optional objects are skipped when null because Hashtable rejects null
     * values, while boolean, int and long fields are always written.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final String toString()
    {
        Hashtable map = new Hashtable();

        if (this.inputCard != null) {
            // Delegates to InputCard.toMap, which throws when the input card's type is null.
            Hashtable inputCardMap = this.inputCard.toMap();

            map.put("input_card", inputCardMap);
        }

        if (this.displayCard != null) {
            Hashtable displayCardMap = new Hashtable();

            if (this.displayCard.image != null) {
                displayCardMap.put("image", this.displayCard.image);
            }

            if (this.displayCard.imagePosition != null) {
                displayCardMap.put("image_position", this.displayCard.imagePosition);
            }

            if (this.displayCard.type != null) {
                displayCardMap.put("type", this.displayCard.type);
            }

            if (this.displayCard.links != null) {
                displayCardMap.put("links", this.displayCard.links);
            }

            if (this.displayCard.description != null) {
                displayCardMap.put("description", this.displayCard.description);
            }

            if (this.displayCard.articles != null) {
                displayCardMap.put("articles", this.displayCard.articles);
            }

            // A validation with both fields null still produces an empty "validate" map, so the
            // key survives a round trip.
            if (this.displayCard.validation != null) {
                Hashtable validateMap = new Hashtable();

                if (this.displayCard.validation.format != null) {
                    validateMap.put("format", this.displayCard.validation.format);
                }

                if (this.displayCard.validation.error != null) {
                    validateMap.put("error", this.displayCard.validation.error);
                }

                displayCardMap.put("validate", validateMap);
            }

            // hide_label is always written, even when false.
            displayCardMap.put("hide_label", this.displayCard.hideLabel);

            if (this.displayCard.title != null) {
                displayCardMap.put("title", this.displayCard.title);
            }

            if (this.displayCard.subtitle != null) {
                displayCardMap.put("subtitle", this.displayCard.subtitle);
            }

            if (this.displayCard.elements != null) {
                displayCardMap.put("elements", this.displayCard.elements);
            }

            if (this.displayCard.actions != null) {
                displayCardMap.put("actions", this.displayCard.actions);
            }

            if (this.displayCard.phrases != null) {
                displayCardMap.put("phrases", this.displayCard.phrases);
            }

            if (this.displayCard.url != null) {
                displayCardMap.put("url", this.displayCard.url);
            }

            if (this.displayCard.linkInfo != null) {
                displayCardMap.put("link_info", this.displayCard.linkInfo);
            }

            map.put("display_card", displayCardMap);
        }

        // Card data is written even when both its fields are null, giving an empty map.
        if (this.cardData != null) {
            Hashtable cardData = new Hashtable();

            if (this.cardData.type != null) {
                cardData.put("type", this.cardData.type);
            }

            if (this.cardData.value != null) {
                cardData.put("value", this.cardData.value);
            }

            map.put("card_data", cardData);
        }

        if (this.suggestions != null) {
            map.put("suggestions", this.suggestions);
        }

        if (this.handoffConfig != null) {
            Hashtable handOffConfigMap = new Hashtable();

            if (this.handoffConfig.text != null) {
                handOffConfigMap.put("text", this.handoffConfig.text);
            }

            if (this.handoffConfig.ack != null) {
                handOffConfigMap.put("ack", this.handoffConfig.ack);
            }

            map.put("handoff_config", handOffConfigMap);
        }

        if (this.action != null) {
            map.put("action", this.action);
        }

        // The boolean and int fields are always written, so an input that lacked these keys comes
        // back with explicit false or 0 values.
        map.put("hand_off", this.handOff);
        map.put("typing_delay", this.typingDelay);
        map.put("skippable", this.skippable);
        map.put("form_msg", this.formMsg);

        if (this.campaignSuggestions != null) {
            map.put("campaign_suggestions", this.campaignSuggestions);
        }

        map.put("hide_input", this.hideInput);

        if (this.resourceType != null) {
            map.put("resource_type", this.resourceType);
        }

        if (this.id != null) {
            map.put("id", this.id);
        }

        if (this.title != null) {
            map.put("title", this.title);
        }

        if (this.creator != null) {
            map.put("creator", this.creator);
        }

        if (this.lastModifier != null) {
            map.put("last_modifier", this.lastModifier);
        }

        if (this.behaviour != null) {
            map.put("behaviour", this.behaviour);
        }

        map.put("allow_typing", this.allowTyping);

        if (this.operationUser != null) {
            map.put("operation_user", this.operationUser);
        }

        // Timestamps are always written, as 0 when the input map had no value for them.
        map.put("created_time", this.createdTime);
        map.put("last_modified_time", this.lastModifiedTime);

        return JsonUtils.toJson(map);
    }
}
