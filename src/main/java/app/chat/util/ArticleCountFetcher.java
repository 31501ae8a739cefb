/*
 * Fetches the visitor's article categories from the server on a separate thread and replaces the
 * locally stored category rows with the returned list. It then broadcasts a "receivearticles"
 * intent so listeners can reload. The run does nothing without a screen name. Any exception ends
 * it silently, with no broadcast.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.Intent;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import io.StreamUtil;
import json.JsonUtils;
import app.chat.ArticleCategory;

public final class ArticleCountFetcher extends Thread {
	public ArticleCountFetcher() {
	}

	@Override
	public void run() {
		if (StringUtils.getScreenName() == null) {
			return;
		}
		HttpURLConnection urlConnection = null;
		try {
			// The screen name fills the path segment, and the app id goes in the query string.
			String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/articles/count", StringUtils.getScreenName());
			url += "?app_id=" + StringUtils.getAppId();
			if (SdkState.debugLogging) {
			}
			URL obj = new URL(url);
			urlConnection = (HttpURLConnection) obj.openConnection();
			StringUtils.addHeaders(urlConnection);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setInstanceFollowRedirects(true);
			// Only a 200 response touches the stored categories. Any other status skips straight
			// to the broadcast, so listeners are still told to refresh, with the old rows in
			// place.
			if (urlConnection.getResponseCode() == 200) {
                String string = StreamUtil.readString(urlConnection.getInputStream());

                Hashtable<?, ?> values = (Hashtable<?, ?>) JsonUtils.parse(string);
                final Hashtable<?, ?> data = (Hashtable<?, ?>) values.get("data");

                @SuppressWarnings("unchecked")
				ArrayList<Object> articleArr = (ArrayList<Object>) data.get("data");
				// A missing inner "data" list leaves the existing rows untouched. An empty list
				// still clears them, which leaves no categories stored.
				if (articleArr != null) {
					int size = articleArr.size();
                    ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
                    // No selection is passed, asking the provider to drop every category row
                    // before the new rows are inserted, one per list entry.
                    CursorUtility.delete(contentResolver, ZohoLDContract.ArticleCategories.CONTENT_URI, null, null);

					for (int i = 0; i < size; i++) {
                        Hashtable<?, ?> table = (Hashtable<?, ?>) articleArr.get(i);
                        CursorUtility.saveArticleCategory(contentResolver, new ArticleCategory(table));
					}
				}
			}
			// Set on every run that gets this far, whatever the response status was.
			SdkState.appVisible = true;
			Intent intent = new Intent("receivearticles");
			intent.putExtra("message", "articles");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
		} catch (Exception e) {
			if (SdkState.debugLogging) {
			}
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
}
