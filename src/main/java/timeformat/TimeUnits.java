package timeformat;

/**
 * The words of a relative time ("3 minutes ago"), by the conversation list's thresholds: even
 * indexes follow a count, odd ones stand alone; the last one follows a countdown's seconds.
 */
public final class TimeUnits {
    public static final String[] labels = {
            " seconds", "1 minute ago", " minutes", "1 hour ago", " hours", "Yesterday", " days",
            "Last week", " weeks", "Last month", " months", "Last year", " seconds"};
}
