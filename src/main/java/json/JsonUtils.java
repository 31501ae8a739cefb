package json;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The chat SDK's JSON form: objects are Hashtables, arrays ArrayLists, numbers Integer, Long or
 * Double, booleans Boolean. JSON null is left out of objects (a Hashtable holds no null).
 */
public final class JsonUtils {

    /** Parses JSON text; null for null or blank text. Malformed text throws IllegalArgumentException. */
    public static Object parse(String text) {
        if (text == null || text.trim().length() == 0) return null;
        try {
            return fromOrg(new JSONTokener(text).nextValue());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object fromOrg(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Hashtable table = new Hashtable();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object item = fromOrg(object.get(key));
                if (item != null) table.put(key, item);
            }
            return table;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) list.add(fromOrg(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** JSON text of a map, list, string, number or boolean. */
    public static String toJson(Object value) {
        try {
            Object org = toOrg(value);
            return org instanceof String ? JSONObject.quote((String) org) : String.valueOf(org);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object toOrg(Object value) throws Exception {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                object.put(String.valueOf(e.getKey()), toOrg(e.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List) value) array.put(toOrg(item));
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /** Drops the parsed table's entries once its values have been read. */
    public static void release(Hashtable table) {
        if (table != null) table.clear();
    }
}
