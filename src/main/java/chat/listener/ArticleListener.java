package chat.listener;

/** The screen an article list belongs to; a tapped article opens from the row itself. */
public interface ArticleListener {
}
