package androidx.recyclerview.widget;

import app.chat.util.StringUtils;
import java.util.Hashtable;
import java.util.Map;

/** Helpers the chat code calls under this name: long values of a map, one-entry tables, joins. */
public final class j_2 {

    /** The value under the key as a long; 0 when absent or not a number. */
    public static long a(Map map, String key) {
        return StringUtils.toLong(map.get(key));
    }

    /** A table holding the one entry. */
    public static Hashtable g(Object key, Object value) {
        Hashtable table = new Hashtable();
        table.put(key, value);
        return table;
    }

    public static String e(String text, Object value) {
        return text + value;
    }
}
