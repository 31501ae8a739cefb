package chat.widget;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.ui.activities.ArticlesActivity;

import app.chat.Article;
import chat.listener.ArticleListener;
import chat.ui.ArticlesFragment;

/**
 * Opens one article in ArticlesActivity, started from the fragment that owns the listener.
 */
public final class ArticleOpenListener implements View.OnClickListener {

    public final ArticleViewHolder host;
    public final Article article;

    @Override
    public final void onClick(View view) {
        ArticleListener listener = host.listener;
        // Without a listener the click does nothing; the listener must be an
        // ArticlesFragment.ArticleClickListener.
        if(listener != null) {
            ArticlesFragment.ArticleClickListener l = (ArticlesFragment.ArticleClickListener) listener;
            Fragment fragment = l.outer;
            Intent launchIntent = new Intent(fragment.getActivity(), ArticlesActivity.class);
            // Same "article_id" extra key as ArticleIntentClickListener.
            launchIntent.putExtra("article_id", article.articleId);
            fragment.startActivity(launchIntent);
        }
    }

    public ArticleOpenListener(ArticleViewHolder articleViewHolder, Article article) {
        this.host = articleViewHolder;
        this.article = article;
    }
}
