package androidx.recyclerview.widget;

import app.chat.util.StringUtils;
import java.util.Map;

/** The int value of a map entry, as the chat code calls it under this name. */
public final class m_2 {

    /** The value under the key as an int; 0 when absent or not a number. */
    public static int a(Map map, String key) {
        return StringUtils.toInt(map.get(key));
    }
}
