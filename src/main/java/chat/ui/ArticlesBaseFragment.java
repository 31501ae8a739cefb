/*
 * Abstract fragment base whose subclasses must react whenever the article list changes.
 */
package chat.ui;

import androidx.fragment.app.Fragment;

public abstract class ArticlesBaseFragment extends Fragment {

    public abstract void onArticlesUpdated();

}
