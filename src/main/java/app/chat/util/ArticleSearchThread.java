/*
 * Runs one article search on its own thread: run() fetches the search URL built from query, saves
 * each returned article through CursorUtility into the app's content resolver, then sends a local
 * "receivearticles" broadcast carrying the query. The constructor only stores the query, and the
 * work begins when the thread is started. Nothing is returned to the caller, so results reach
 * other code only through the saved rows and the broadcast.
 */
package app.chat.util;

import android.content.Intent;
import android.text.TextUtils;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import app.chat.Article;
import json.JsonUtils;
import io.StreamUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/** Background article search that stores the results and broadcasts when done. */
public final class ArticleSearchThread extends Thread {
    public final String query;

    public ArticleSearchThread(String query) {
        this.query = query;
    }

    @Override
    public final void run() {
        // Returns before any network work or broadcast when there is no session or the query is
        // null or empty, so receivers hear nothing for such calls.
        if (StringUtils.getSession() == null || TextUtils.isEmpty(query)) return;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UrlUtil.getArticleSearchUrl(query)).openConnection();
            StringUtils.addHeaders(conn);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String result = StreamUtil.readString(conn.getInputStream());
                // If the body parses to null, the loop below never runs and nothing is saved.
                ArrayList<Hashtable> articles = (ArrayList<Hashtable>) JsonUtils.parse(result);
                int i = 0;
                while (articles != null && i < articles.size()) {
                    Hashtable article = articles.get(i);
                    // Entries that hold a "res_count" key are skipped rather than saved as
                    // articles.
                    if (!article.containsKey("res_count")) {
                        CursorUtility.saveArticle(LiveChatRuntime.applicationManager.context.getContentResolver(), new Article(article));
                    }
                    i++;
                }
            }
            // The broadcast goes out for any response code, so a non-200 reply still notifies
            // receivers with nothing new saved; only an exception before this point suppresses it.
            Intent intent = new Intent("receivearticles");
            intent.putExtra("message", "search_articles");
            intent.putExtra("search_query", query);
            LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
        } catch (Exception ignored) {
        } finally {
            // Disconnecting in finally frees the connection on success, on a non-200 code and
            // after an exception alike.
            if (conn != null) conn.disconnect();
        }
    }
}
