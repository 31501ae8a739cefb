package com.zoho.livechat.android.constants;

import android.net.Uri;
import app.chat.util.StringUtils;

/** The chat server's address, a setting the host gives at init, and the URLs built from it. */
public final class UrlUtil {

    /** Base URL of the chat server, without a trailing slash. */
    public static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? null : url.replaceAll("/+$", "");
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The chat server's service URL (device registration). */
    public static String getServiceUrl() {
        return baseUrl;
    }

    /** host[:port] of the server, for the Host header. */
    public static String getAuthority() {
        return Uri.parse(baseUrl).getEncodedAuthority();
    }

    /** Article search for the query. */
    public static String getArticleSearchUrl(String query) {
        return baseUrl + String.format("/visitor/v2/%1$s/articles/search", StringUtils.getScreenName())
                + "?app_id=" + StringUtils.getAppId() + "&query=" + Uri.encode(query);
    }

    /** Avatar image of an operator or a bot. */
    public static String getAvatarUrl(String userId, boolean isBot) {
        return baseUrl + String.format("/visitor/v2/%1$s/%2$s/%3$s/image", StringUtils.getScreenName(), isBot ? "bots" : "operators", Uri.encode(userId));
    }
}
