/*
 * Opens ArticlesActivity for one article when a view is clicked, putting the stored id in the
 * "article_id" extra.
 */
package chat.widget;

import android.content.Intent;
import android.view.View;

import com.zoho.livechat.android.ui.activities.ArticlesActivity;

public final class ArticleIntentClickListener implements View.OnClickListener {

    public final ArticlesCardHolder.ArticlesAdapter holder;
    public final String articleId;

    public ArticleIntentClickListener(ArticlesCardHolder.ArticlesAdapter holder, String articleId) {
        this.holder = holder;
        this.articleId = articleId;
    }

    @Override
    public final void onClick(View view) {
        // The context comes from the outer card's item view, not from the clicked view.
        Intent intent = new Intent(holder.outer.itemView.getContext(), ArticlesActivity.class);
        intent.putExtra("article_id", articleId);
        holder.outer.itemView.getContext().startActivity(intent);
    }
}
