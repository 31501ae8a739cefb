package chat.listener;

/** The screen a category list belongs to; a tapped category opens from the row itself. */
public interface CategoryListener {
}
