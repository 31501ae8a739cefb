/*
 * Downloads the article list for one category, or for all categories, on a background thread and
 * replaces the locally stored article rows with it. run builds the request URL from the screen
 * name, app id, optional category and fixed limit. On HTTP 200 with an "object" of "list", it
 * deletes the matching rows, saves each entry of "data" through CursorUtility, records the
 * category in SdkState.pendingIds and sends a local "receivearticles" broadcast. An error response
 * is only parsed and changes no stored state, and any exception ends the run silently.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.Intent;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import json.JsonUtils;
import app.chat.Article;
import io.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public final class ArticlesFetcher extends Thread {

	public final String categoryId;
	public final int limit;

	public ArticlesFetcher(String categoryId) {
		this.categoryId = categoryId;
		// The limit is always 99 and so never zero, which means every request carries "&limit=99".
		this.limit = 99;
	}

	@Override
	public final void run() {
		// Without a screen name no URL can be built, so the thread returns before any connection
		// is opened.
		if (StringUtils.getScreenName() == null) return;
		HttpURLConnection conn = null;
		try {
			// For example, category "c1" gives a URL ending in "/articles?app_id=<app
			// id>&category_id=c1&limit=99", and a null or empty category drops the category_id
			// part.
			String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/articles", StringUtils.getScreenName()) + "?app_id=" + StringUtils.getAppId();
			if (categoryId != null && categoryId.length() > 0) {
				url += "&category_id=" + categoryId;
			}
			if (limit != 0) {
				url += "&limit=" + limit;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Headers must be set before getResponseCode, because that call sends the request and
			// later header changes are rejected.
			StringUtils.addHeaders(conn);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Hashtable<String, Object> responseObj = (Hashtable<String, Object>) JsonUtils.parse(StreamUtil.readString(conn.getInputStream()));
				// Only an "object" of "list" (any case) touches the database. Other 200 responses
				// skip the delete and insert but still reach the pendingIds update and the
				// broadcast.
				if ("list".equalsIgnoreCase(StringUtils.getString(responseObj.get("object")))) {
					ContentResolver resolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
					// Clear from DB
					if (categoryId != null && categoryId.length() > 0) {
						// A given id clears only that category's rows. A null or empty id clears the
						// whole table before the new rows are inserted.
						CursorUtility.INSTANCE.delete(resolver, ZohoLDContract.Articles.CONTENT_URI, "CATEGORY_ID=?", new String[]{categoryId});
					} else {
						CursorUtility.INSTANCE.delete(resolver, ZohoLDContract.Articles.CONTENT_URI, null, null);
					}

					// If "data" is missing, the rows were already deleted above, so the table is
					// left empty for that category.
					ArrayList<Hashtable<String,Object>> articles = (ArrayList<Hashtable<String,Object>>) responseObj.get("data");
					if (articles != null) {
						int size = articles.size();
						for (int i = 0; i < articles.size(); i++) {
							Hashtable<String, Object> articleObj = articles.get(i);
							CursorUtility.INSTANCE.saveArticle(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver(), new Article(articleObj));
						}
					}
				}
				// A null category is recorded as "all", while an empty string is added unchanged.
				SdkState.pendingIds.add(categoryId != null ? categoryId :  "all");
				// Broadcast the update for the UI
				Intent intent = new Intent("receivearticles");
				intent.putExtra("message", "articles");
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
			} else {
				InputStream errStream = conn.getErrorStream();
				Hashtable<String, Object> errorObj = (Hashtable<String, Object>) JsonUtils.parse(StreamUtil.readString(errStream));
				if (errorObj.containsKey("error")) {
					Hashtable<String, Object> innerErrorObj = (Hashtable<String, Object>) errorObj.get("error");
					if (innerErrorObj.containsKey("code")) {
						if (17001 == (StringUtils.toInteger(innerErrorObj.get("code")).intValue())) {
							if (!innerErrorObj.containsKey("message")) return;
							if ("Invalid Category Id".equalsIgnoreCase(StringUtils.getString(innerErrorObj.get("message")))) {

							}
						} else if (1007 == (StringUtils.toInteger(innerErrorObj.get("code")).intValue())) {
							if ("category_id".equalsIgnoreCase(StringUtils.getString(innerErrorObj.get("param")))) {

							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are ignored
		} finally {
			// Runs after success, after an error response, after the early return in the error
			// branch and after an exception, so the connection is always released.
			if (conn != null) conn.disconnect();
		}
	}
}
