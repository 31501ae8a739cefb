package chat.listener;

import app.chat.Article;

/** Told which article of a search or recently-viewed list the visitor tapped. */
public interface ArticleSelectionListener {
    void onArticleSelected(Article article);
}
