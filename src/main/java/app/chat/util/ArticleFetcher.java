/*
 * Loads one article by id for the current screen name on a separate thread and stores it through
 * the content provider. It then broadcasts "receivearticles" with that article id. Only a 200
 * response leads to storage and a broadcast. Other statuses and any exception end the run quietly.
 */
package app.chat.util;

import android.content.Intent;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import io.StreamUtil;
import json.JsonUtils;
import app.chat.Article;

public final class ArticleFetcher extends Thread {
	public final String articleId;

	public ArticleFetcher(String articleId) {
		this.articleId = articleId;
	}

	@Override
	public void run() {
		// Both the screen name and the article id are needed to build the path, so either one
		// being null stops the run before any connection is opened.
		if (StringUtils.getScreenName() == null) {
			return;
		}
		if (articleId == null) {
			return;
		}
		HttpURLConnection urlConnection = null;
		try {
			String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/articles/%2$s", StringUtils.getScreenName(), articleId);
			URL obj = new URL(url);
			if (SdkState.debugLogging) {
			}
			urlConnection = (HttpURLConnection) obj.openConnection();
			StringUtils.addHeaders(urlConnection);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setInstanceFollowRedirects(true);
			if (urlConnection.getResponseCode() == 200) {

                String responseBody = StreamUtil.readString(urlConnection.getInputStream());
                Hashtable<?, ?> values = (Hashtable<?, ?>) JsonUtils.parse(responseBody);

                @SuppressWarnings("unchecked")
				Hashtable<String, Object> data = (Hashtable<String, Object>) values.get("data");

                CursorUtility.saveArticle(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver(), new Article(data));

                // Unlike the category broadcast, this one also carries "article_id", the id that
                // was requested, so receivers know which article was stored.
                Intent intent = new Intent("receivearticles");
                intent.putExtra("message", "articles");
                intent.putExtra("article_id", articleId);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
            }
		} catch (Exception e) {
			if (SdkState.debugLogging) {
			}
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
}
