/*
 * Click listener that, on tap, passes the Article given at construction to the articleListener
 * held by the given ArticleSearchHolder.
 */
package chat.widget;

import android.view.View;

import app.chat.Article;

public final class ActionClickListener3 implements View.OnClickListener {

    public final ArticleSearchHolder presenter;
    public final Article item;

    public ActionClickListener3(ArticleSearchHolder presenter, Article article) {
        this.presenter = presenter;
        this.item = article;
    }

    @Override
    public final void onClick(View view) {
        presenter.articleListener.onArticleSelected(item);
    }

}
