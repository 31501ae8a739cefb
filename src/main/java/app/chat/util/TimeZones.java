/*
 * Builds time zone descriptions as maps keyed "id", "name", "gmt", "offset" and "tz_name".
 * getCurrentZone describes the device default zone, and searchZones describes each region-style
 * zone that matches a query, sorted by OffsetComparator. Both derive the name the same way and
 * share formatGmtOffset and createZoneEntry. Offsets are taken at the moment of the call, so
 * daylight saving time is included.
 */
package app.chat.util;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Lists time zones and describes the current one. */
public final class TimeZones {

    /** The device's current time zone, shaped like a search entry ({@link #createZoneEntry}). */
    public static final HashMap<String, Object> getCurrentZone() {
        Locale phoneLocale = Locale.getDefault();
        Date now = new Date();

        TimeZone timeZone = TimeZone.getDefault();
        // Everything up to the last '/' is dropped and underscores become spaces, so
        // "America/Argentina/Buenos_Aires" gives "Buenos Aires".
        String zoneName = timeZone.getID().replaceAll(".*/", "").replaceAll("_", " ");
        String gmtOffset = formatGmtOffset(phoneLocale, timeZone, now);

        return createZoneEntry(timeZone, gmtOffset, zoneName, timeZone.getOffset(now.getTime()));
    }

    /** All zones whose id contains '/' (e.g. "Asia/Kolkata"), filtered by {@code query}, sorted by offset. */
    public static final ArrayList<Map<String, Object>> searchZones(String query) {
        Locale phoneLocale = Locale.getDefault();
        Date now = new Date();

        String[] zoneIds = TimeZone.getAvailableIDs();
        ArrayList<Map<String, Object>> result = new ArrayList<>();

        for (String id : zoneIds) {
            TimeZone timeZone = TimeZone.getTimeZone(id);
            if (!id.matches(".*/.*")) {
                continue;                       // only zones whose id contains '/' -> "Region/City"
            }
            String zoneName = id.replaceAll(".*/", "").replaceAll("_", " ");
            String gmtOffset = formatGmtOffset(phoneLocale, timeZone, now);

            // query is matched as given against the lowercased name and offset, so letters match
            // only in a lowercase query; null keeps every zone, and "05:30" matches Asia/Kolkata
            // through its offset.
            if (query == null || zoneName.toLowerCase().contains(query) || gmtOffset.toLowerCase().contains(query)) {
                result.add(createZoneEntry(timeZone, gmtOffset, zoneName, timeZone.getOffset(now.getTime())));
            }
        }

        if (result.size() > 0) {
            // Ascending millisecond offsets put zones west of GMT first; Collections.sort is
            // stable, so equal offsets keep getAvailableIDs order.
            Collections.sort(result, new OffsetComparator());
        }

        return result;
    }

    public static HashMap<String, Object> createZoneEntry(TimeZone timeZone, String gmtOffset, String zoneName, int millis) {
        HashMap<String, Object> entry = new HashMap<>();

        entry.put("id", timeZone.getID());
        entry.put("name", zoneName);
        entry.put("gmt", gmtOffset);
        // This is the total offset at the current instant, such as 19800000 for Asia/Kolkata, and
        // is the value OffsetComparator sorts on.
        entry.put("offset", millis);
        entry.put("tz_name", timeZone.getDisplayName());

        return entry;
    }

    public static String formatGmtOffset(Locale phoneLocale, TimeZone timeZone, Date now) {
        // "ZZZZ" yields e.g. "GMT+05:30"
        SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZ", phoneLocale);
        dateFormat.setTimeZone(timeZone);

        String gmtOffset = dateFormat.format(now);
        boolean isRtlLang = TextUtils.getLayoutDirectionFromLocale(phoneLocale) == View.LAYOUT_DIRECTION_RTL;

        // Wrapping for the locale's direction keeps the sign and digits in order inside
        // right-to-left text.
        return BidiFormatter.getInstance().unicodeWrap(gmtOffset, isRtlLang ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
    }

    /** Sorts zone entries ascending by "offset"; non-Comparable values sort after Comparable ones. */
    public static final class OffsetComparator implements Comparator {
        @Override
        public final int compare(Object lhs, Object rhs) {
            Object left = ((Map) lhs).get("offset");
            Object right = ((Map) rhs).get("offset");

            if (!(left instanceof Comparable)) {
                return right instanceof Comparable ? 1 : 0;
            }
            if (!(right instanceof Comparable)) {
                return -1;
            }
            return ((Comparable) left).compareTo(right);
        }
    }
}
