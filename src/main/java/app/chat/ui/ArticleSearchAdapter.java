/*
 * A RecyclerView adapter for an article list: each row shows an article title, passed through
 * StringUtils.translate, and taps are sent to the holder's listener with that row's article. The
 * two public mode flags and the article list are read each time a row binds. The flags choose
 * whether the first row shows a "recent search" header or a "recently viewed" header.
 */
package app.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.Article;
import app.chat.util.StringUtils;

import chat.listener.ArticleSelectionListener;
import chat.widget.ArticleSearchHolder;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class ArticleSearchAdapter extends RecyclerView.Adapter {
    /**
     * When both flags are true, the search header wins, because showSearch is tested first when
     * the header text is chosen.
     */
    public boolean isSearchMode = false;
    public boolean isViewedMode = false;
    public final ArticleSelectionListener listener;
    public ArrayList<Article> articles;

    public ArticleSearchAdapter(ArticleSelectionListener listener) {
        this.listener = listener;
        this.articles = null;
    }

    @Override
    public int getItemCount() {
        ArrayList<Article> arrayList = this.articles;
        // A null list gives zero rows, so onBindViewHolder is never asked for an article before a
        // list is assigned.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());
        return new ArticleSearchHolder(inflater.inflate(R.layout.siq_item_search_article, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleSearchHolder articleHolder = (ArticleSearchHolder) holder;
        Article article = this.articles.get(position);
        // The first item carries the section header
        boolean showSearch = this.isSearchMode && position == 0;
        boolean showViewed = this.isViewedMode && position == 0;
        TextView header = articleHolder.headerView;
        if (showSearch || showViewed) {
            header.setVisibility(View.VISIBLE);
            // Example: with isSearchMode true and position 0, the header shows
            // articles_recent_search whatever isViewedMode is.
            int messageType = showSearch ? R.string.articles_recent_search : R.string.articles_recent_viewed;
            header.setText(messageType);
        } else {

            // Setting GONE here is needed because a recycled holder may still show the header from
            // an earlier first-row bind.
            header.setVisibility(View.GONE);
        }

        String title = StringUtils.translate(article.title);

        articleHolder.titleView.setText(title);
        // The lambda captures this bind's article, so a recycled row reports the article it now
        // shows; the row gets a click handler only when the holder has a listener.
        if (articleHolder.articleListener != null) {
            articleHolder.titleLayout.setOnClickListener(v -> articleHolder.articleListener.onArticleSelected(article));
        }

    }
}
