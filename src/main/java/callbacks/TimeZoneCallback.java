package callbacks;

import java.util.Map;

/** The time zone the visitor picked: {"id", "name", "gmt", ...} as TimeZones lists them. */
public interface TimeZoneCallback {
    void onTimeZoneSelected(Map<String, Object> zone);
}
