/*
 * Wraps a string in a new StringBuilder so callers can chain appends.
 */
package com.zoho.desk.platform.sdk.data;

public final class StringUtil {
    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder(str);
    }
}
