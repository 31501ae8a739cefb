/*
 * Hosts the articles screen. Each time its view is created, it inflates a frame layout and fills
 * that frame with either a category list or a flat article list. Both children get the articles
 * title under the "title" argument. The category list is used only when the config's faq
 * categorize flag is on and a stored preference allows it.
 */
package chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.chat.util.StringUtils;
import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

public class ArticleBaseFragment extends ArticlesBaseFragment {

    public ArticleBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle b) {
        View view = inflater.inflate(R.layout.siq_fragment_article_base, v, false);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Hashtable config = StringUtils.getConfig();
        // A null config picks the flat list. Otherwise categories count as enabled only when the
        // faq.categorize.enabled value converts to true.
        boolean isCategoriesEnabled = config != null && StringUtils.toBoolean(((Hashtable) ((Hashtable) config.get("faq")).get("categorize")).get("enabled"));
        // The preference defaults to true, so categories show unless it was stored as false. A
        // null preferences object picks the flat list.
        if (isCategoriesEnabled && UiUtils.getPreferences() != null && UiUtils.getPreferences().getBoolean("articles_category_visibility", true)) {
            Fragment fragment1 = new ArticleCategoryFragment();
            Bundle args = new Bundle();
            args.putString("title", StringUtils.getArticlesTitle());
            fragment1.setArguments(args);
            transaction.replace(R.id.siq_article_base_frame, fragment1, ArticleCategoryFragment.class.getName());
        } else {
            Fragment fragment1 = new ArticlesFragment();
            Bundle args = new Bundle();
            args.putString("title", StringUtils.getArticlesTitle());
            fragment1.setArguments(args);
            transaction.replace(R.id.siq_article_base_frame, fragment1, ArticlesFragment.class.getName());
        }
        // The commit is asynchronous, which lets the replace target a frame inside the view this
        // method has not returned yet.
        transaction.commit();
        return view;
    }

    @Override
    public void onArticlesUpdated() {
    }

}
