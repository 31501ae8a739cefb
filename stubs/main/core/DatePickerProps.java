package core;

import java.util.TimeZone;

/**
 * Stand-in for the React Native date-picker module's props (an npm package, served as no jar): the picker's
 * id and its bounds (ISO-8601 UTC strings, null when absent), read in the device's time zone.
 */
public class DatePickerProps {
    public final Prop id = new Prop();
    public final Prop minDate = new Prop();
    public final Prop maxDate = new Prop();

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /** One prop's value. */
    public static class Prop {
        public Object value;
    }
}
