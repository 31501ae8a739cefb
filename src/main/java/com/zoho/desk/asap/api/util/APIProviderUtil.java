/*
 * Helpers for request code: the referer header value, taken from ZohoDeskAPIImpl, and a parameter
 * map turned into a Gson JsonObject.
 */
package com.zoho.desk.asap.api.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class APIProviderUtil {

    public static String getReferer() {
        return ZohoDeskAPIImpl.getRefererHeader();
    }

    public static JsonObject convertToJson(HashMap<String, Object> params) {
        Gson gson = new Gson();
        // A null map becomes an empty map first, so callers get an empty JSON object rather than
        // an exception.
        return gson.toJsonTree(params == null ? new HashMap<String, Object>() : params).getAsJsonObject();
    }
}
