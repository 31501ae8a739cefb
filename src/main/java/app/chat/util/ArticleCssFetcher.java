/*
 * Downloads a stylesheet from the given URL on a separate thread and keeps its trimmed text in
 * shared preferences under "article_css". Errors and non-200 responses are ignored.
 */
package app.chat.util;

import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

import chat.sync.UiUtils;
import io.StreamUtil;

public final class ArticleCssFetcher extends Thread {
	public final String url;

	public ArticleCssFetcher(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			StringUtils.addHeaders(urlConnection);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setInstanceFollowRedirects(true);
			if (urlConnection.getResponseCode() == 200) {
				String css = StreamUtil.readString(urlConnection.getInputStream());
				// A blank or whitespace-only body, or a missing preferences object, leaves any
				// stored stylesheet as it was. apply() writes asynchronously.
				if (css.trim().length() > 0) {
					if (UiUtils.getPreferences() != null) {
						SharedPreferences.Editor editor = UiUtils.getPreferences().edit();
						editor.putString("article_css", css.trim());
						editor.apply();
					}
				}
			}
		} catch (Exception ex) {
			if (SdkState.debugLogging) {
			}
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
}
