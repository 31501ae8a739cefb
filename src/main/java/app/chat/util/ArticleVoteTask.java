/*
 * Posts a visitor's action on an article to the server as JSON, on a separate thread, and checks
 * the reply. When the reply confirms a vote for the same article, the task updates that article's
 * rated type and its like or dislike count in local storage. It then broadcasts the outcome as
 * "articles_vote", unless the action was "viewed".
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

import io.StreamUtil;
import json.JsonUtils;

public final class ArticleVoteTask extends Thread {
	public final String articleId, action;
	/**
	 * The caller's current count. A confirmed like or dislike is stored as voteCount + 1.
	 */
	public final int voteCount;

	public ArticleVoteTask(int voteCount, String articleId, String action) {
		this.articleId = articleId;
		this.action = action;
		this.voteCount = voteCount;
	}

	@Override
	public void run() {
		String articleId = this.articleId;
		String action = this.action;
		if (StringUtils.getScreenName() == null) {
			return;
		}
		boolean success = false;
		HttpURLConnection urlConnection = null;
		try {
			String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/articles/%2$s/vote", StringUtils.getScreenName(), articleId);
			URL obj = new URL(url);
			if (SdkState.debugLogging) {
			}
			urlConnection = (HttpURLConnection) obj.openConnection();
			StringUtils.addHeaders(urlConnection);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			// Uses a shorter 10 s connect timeout than the fetch tasks, with the usual 30 s for
			// reading.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(30000);
			// The body is a single JSON object, for example {"action":"viewed"}.
			JSONObject tosend = new JSONObject();
			tosend.put("action", action);
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(tosend.toString());
			wr.flush();
			wr.close();

			if (urlConnection.getResponseCode() == 200) {
				try {
					String responseString = StreamUtil.readString(urlConnection.getInputStream());
					if (!responseString.isEmpty()) {
						Hashtable<?, ?> resultTable = (Hashtable<?, ?>) JsonUtils.parse(responseString);
						if (resultTable != null) {
							@SuppressWarnings("unchecked")
							ArrayList<Object> voteArr = (ArrayList<Object>) resultTable.get("type");
							String resultId = null;
							// The reply's "type" entry is read as a list, and its first element is
							// the vote type. With no list the type is 0, so only RATED_TYPE would
							// be written, as 0.
							int voteType = (voteArr != null) ? StringUtils.toInt(voteArr.get(0)) : 0;
							@SuppressWarnings("unchecked")
							ArrayList<Object> idArr = (ArrayList<Object>) JsonUtils.parse(StringUtils.toStringValue(resultTable.get("id")));
							if (idArr != null) {
								resultId = String.valueOf(idArr.get(0));
							}
							// Type 2 is excluded. Example: an id list ["42"] for article "42", a
							// type of [3] and a voteCount of 7 store RATED_TYPE 3 and LIKES 8. A
							// type of [4] stores DISLIKES 8 instead.
							if (resultId != null && resultId.equals(articleId) && voteType != 2) {
								// the vote is reported as successful from here on, even if storing it fails
								success = true;
								/*
								 * Set the rated type and increase like or dislike
								 * count
								 */
                                ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
								ContentValues values = new ContentValues();
								values.put("RATED_TYPE", voteType);
								if (voteType == 3) {
									values.put("LIKES", voteCount + 1);
								} else if (voteType == 4) {
									values.put("DISLIKES", voteCount + 1);
								}
								contentResolver.update(ZohoLDContract.Articles.CONTENT_URI, values, "ARTICLE_ID =? ", new String[] { articleId });
							}
						}
					}
				} catch (Exception e) {
					if (SdkState.debugLogging) {
					}
				}
			}
		} catch (Exception e) {
			if (SdkState.debugLogging) {
			}
			// A failure outside response parsing, such as a connection error, returns here, so no
			// broadcast is sent. Failures during parsing are caught above and still reach the
			// broadcast, with status false unless success was already set.
			return;
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
		try {
			// A null action throws here, and the catch below swallows it.
			if (!action.equalsIgnoreCase("viewed")) {
				Intent intent = new Intent("receivearticles");
				intent.putExtra("message", "articles_vote");
				intent.putExtra("articleId", articleId);
				intent.putExtra("action", action);
				intent.putExtra("status", success);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
			}
		} catch (Exception e) {
			if (SdkState.debugLogging) {
			}
		}
	}
}
