package chat.widget;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;

import app.chat.ArticleCategory;
import chat.listener.CategoryListener;
import chat.ui.ArticlesFragment;
import chat.ui.CategoriesFragment;

/**
 * Opens the article list for one category in the activity's article frame.
 */
public final class CategoryOpenListener implements View.OnClickListener {

    public final CategoryViewHolder host;
    public final ArticleCategory category;

    @Override
    public final void onClick(View view) {
        CategoryListener listener = host.listener;
        // Without a listener the click does nothing; the listener must be a
        // CategoriesFragment.CategoryClickListener or the cast fails.
        if(listener != null) {
            CategoriesFragment.CategoryClickListener l = (CategoriesFragment.CategoryClickListener) listener;
            Bundle args = new Bundle();
            args.putString("category_id", category.categoryId);
            args.putString("title", category.categoryName);

            ArticlesFragment fragment = new ArticlesFragment();
            fragment.setArguments(args);
            FragmentManager supportFragmentManager = l.outer.getActivity().getSupportFragmentManager();
            androidx.fragment.app.BackStackRecord trans = new androidx.fragment.app.BackStackRecord(supportFragmentManager);
            // The fragment class name is used both as the tag and as the back-stack name.
            trans.e(R.id.siq_article_base_frame, fragment, ArticlesFragment.class.getName());
            // Putting the transaction on the back stack lets back navigation undo it.
            trans.addToBackStack(ArticlesFragment.class.getName());
            trans.i();
        }
    }

    public CategoryOpenListener(CategoryViewHolder categoryViewHolder, ArticleCategory category) {
        this.host = categoryViewHolder;
        this.category = category;
    }
}
