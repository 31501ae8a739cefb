package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Length rules of a card's input validation: "number(min-max)" or "number(max)" for digits,
 * "text(min-max)" or "text(max)" for any text. Group 1 is the length part.
 */
public final class FormatMatcher {

    public static final Pattern NUMBER_LENGTH_PATTERN = Pattern.compile("number\\s*\\(\\s*(\\d+\\s*(?:-\\s*\\d+)?)\\s*\\)");
    public static final Pattern TEXT_LENGTH_PATTERN = Pattern.compile("text\\s*\\(\\s*(\\d+\\s*(?:-\\s*\\d+)?)\\s*\\)");

    public final Pattern pattern;
    public Matcher matcher;

    public FormatMatcher(Pattern pattern) {
        this.pattern = pattern;
    }
}
