package app.chat.util;

import java.util.Hashtable;
import java.util.Map;

/** Values of the chat's maps: a key's value as a long or an int, and a table of one entry. */
public final class MapValues {

    /** The value under the key as a long; 0 when absent or not a number. */
    public static long getLong(Map map, String key) {
        return StringUtils.toLong(map.get(key));
    }

    /** The value under the key as an int; 0 when absent or not a number. */
    public static int getInt(Map map, String key) {
        return StringUtils.toInt(map.get(key));
    }

    /** A table holding the one entry. */
    public static Hashtable singleEntry(Object key, Object value) {
        Hashtable table = new Hashtable();
        table.put(key, value);
        return table;
    }
}
