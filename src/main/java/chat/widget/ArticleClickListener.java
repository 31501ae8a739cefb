/*
 * Opens the article referenced by a chat message's metadata when the bound view is clicked.
 * onClick looks the article id up in the local SIQ_ARTICLES table through CursorUtility. If no row
 * exists, it first saves a minimal Article built from the message's title and timestamps. It then
 * starts ArticlesActivity from the current activity with the id and a mode extra, and the query
 * cursor is closed on every path where it was obtained.
 */
package chat.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;

import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.Article;
import app.chat.ChatMessage2;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

public final class ArticleClickListener implements View.OnClickListener {
    /**
     * Message metadata that supplies the id, title and timestamps; when it or its id is null,
     * clicks do nothing.
     */
    public final ChatMessage2 msgMeta;


    @Override
    public final void onClick(View view) {
        ChatMessage2 message = this.msgMeta;
        if (message != null) {
            String id = message.id;
            if (id != null) {
                // The activity is read at click time rather than at construction, so the intent
                // starts from whichever activity is current then.
                Activity currentActivity = com.zoho.livechat.android.LiveChatRuntime.applicationManager.activity;
                String title = message.title;
                long createdTime = message.createdTime;
                long modifiedTime = message.lastModifiedTime;
                ThreadPoolExecutor executor = StringUtils.executor;
                // single quotes are doubled so the id stays inside the SQL string literal
                String sql = "select * from SIQ_ARTICLES WHERE ARTICLE_ID = '" + id.replace("'", "''") + "'";
                Cursor cursor = null;
                try {
                    try {
                        cursor = CursorUtility.rawQuery(sql);
                        Intent intent;
                        // A matching row means the article is already stored locally, so only the
                        // intent has to be built.
                        if (cursor.moveToFirst()) {
                            intent = new Intent(currentActivity, ArticlesActivity.class);
                        } else {
                            // store a minimal article record before opening it
                            Hashtable hashtable = new Hashtable();
                            hashtable.put("id", id);
                            hashtable.put("title", title);
                            hashtable.put("created_time", createdTime);
                            hashtable.put("modified_time", modifiedTime);
                            CursorUtility.saveArticle(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver(), new Article(hashtable));

                            Intent intent2 = new Intent(currentActivity, ArticlesActivity.class);
                            intent = intent2;
                        }
                        // Both branches reach here with the same extras, so the activity receives
                        // the id whether the row was found or just saved.
                        intent.putExtra("article_id", id);
                        intent.putExtra("mode", "SINGLETASK");
                        currentActivity.startActivity(intent);
                    } catch (Exception e) {
                        boolean debugLogging = SdkState.debugLogging;
                        Log.e("ArticleClickListener", "Unable to open article " + id, e);
                        if (cursor == null) {
                            return;
                        }
                    }
                    cursor.close();
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
        }
    }

    public ArticleClickListener(ChatMessage2 meta) {
        this.msgMeta = meta;
    }
}
