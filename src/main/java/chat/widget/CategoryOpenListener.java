/*
 * Click handler for an article category row. If the row holder has a listener, it replaces the
 * content of siq_article_base_frame with an ArticlesFragment for that category and records the
 * change on the back stack.
 */
package chat.widget;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;

import app.chat.ArticleCategory;
import chat.listener.CategoryListener;
import chat.ui.ArticlesFragment;

public final class CategoryOpenListener implements View.OnClickListener {

    public final CategoryViewHolder host;
    public final ArticleCategory category;

    @Override
    public final void onClick(View view) {
        CategoryListener listener = host.listener;
        // Without a listener the click does nothing; the row's activity shows the category.
        if(listener != null) {
            Bundle args = new Bundle();
            args.putString("category_id", category.categoryId);
            // The fragment receives the category id, and the category name as its title, through
            // its arguments.
            args.putString("title", category.categoryName);

            ArticlesFragment fragment = new ArticlesFragment();
            fragment.setArguments(args);
            // The view's context must be a FragmentActivity for this cast. The class name serves
            // as both the fragment tag and the back-stack name, so Back returns to the previous
            // screen.
            FragmentManager supportFragmentManager = ((androidx.fragment.app.FragmentActivity) view.getContext()).getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction trans = supportFragmentManager.beginTransaction();
            trans.replace(R.id.siq_article_base_frame, fragment, ArticlesFragment.class.getName());
            trans.addToBackStack(ArticlesFragment.class.getName());
            trans.commit();
        }
    }

    public CategoryOpenListener(CategoryViewHolder categoryViewHolder, ArticleCategory category) {
        this.host = categoryViewHolder;
        this.category = category;
    }
}
