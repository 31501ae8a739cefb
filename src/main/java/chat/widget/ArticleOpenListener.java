/*
 * Click handler for an article row. When the row's ArticleViewHolder carries a listener, it starts
 * ArticlesActivity with the article's id in the "article_id" extra, using the clicked view's
 * context.
 */
package chat.widget;

import android.content.Intent;
import android.view.View;


import com.zoho.livechat.android.ui.activities.ArticlesActivity;

import app.chat.Article;
import chat.listener.ArticleListener;

public final class ArticleOpenListener implements View.OnClickListener {

    public final ArticleViewHolder host;
    public final Article article;

    @Override
    public final void onClick(View view) {
        ArticleListener listener = host.listener;
        // Without a listener the click does nothing; the row's activity opens the article.
        if(listener != null) {
            Intent launchIntent = new Intent(view.getContext(), ArticlesActivity.class);
            launchIntent.putExtra("article_id", article.articleId);
            view.getContext().startActivity(launchIntent);
        }
    }

    /**
     * The holder is kept rather than its listener, so the null check in onClick reads the listener
     * when the click happens.
     */
    public ArticleOpenListener(ArticleViewHolder articleViewHolder, Article article) {
        this.host = articleViewHolder;
        this.article = article;
    }
}
