/*
 * Builds the home screen in code: a toolbar, a tab strip tied to a ViewPager whose pages come from
 * a TabsPagerAdapter, and a hidden RecyclerView for article search results. DeviceUtils.getTabs
 * gives the tab kinds by position, and the tab labels, the title and the search menu are all
 * chosen from the kind at the pager's current position. A submitted query starts an
 * ArticleSearchThread, and a matching local 'receivearticles' broadcast fills the results list and
 * hides the pager until the search is closed.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.ui.ArticleSearchAdapter;
import androidx.viewpager.widget.ViewPager;
import app.chat.ui.TabsPagerAdapter;
import app.chat.util.ArticleSearchThread;
import app.chat.util.DeviceUtils;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.livechat.activity.ThemedActivity;
import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.R;
import com.zoho.salesiqembed.ZohoSalesIQ;
import java.util.ArrayList;

/** The chat home: the visitor's conversations and the articles, as tabs. */
public class SalesIQActivity extends ThemedActivity {

    public ViewPager pager;
    public TabLayout tabs;
    public TabsPagerAdapter pagerAdapter;
    /** Article search, on the articles tab: the query sent, its results in place of the tabs. */
    public SearchView searchView;
    public String searchQuery;
    public RecyclerView searchResults;
    public ArticleSearchAdapter searchAdapter;
    /**
     * Ignores other messages and any query but the one last submitted, so an earlier search can't
     * replace the current results; the results are read from storage by searchArticles, not taken
     * from the intent.
     */
    final BroadcastReceiver articlesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("search_articles".equals(intent.getStringExtra("message")) && searchQuery != null && searchQuery.equals(intent.getStringExtra("search_query"))) {
                searchAdapter.articles = StringUtils.searchArticles(searchQuery);
                searchAdapter.notifyDataSetChanged();
                searchResults.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar(this));
        tabs = new TabLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        searchResults = new RecyclerView(this);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        // Opening a result records it first, then starts the article screen with its id.
        searchAdapter = new ArticleSearchAdapter(article -> {
            StringUtils.onArticleOpened(article.articleId);
            startActivity(new Intent(this, ArticlesActivity.class).putExtra("article_id", article.articleId));
        });
        searchAdapter.isSearchMode = true;
        searchResults.setAdapter(searchAdapter);
        searchResults.setVisibility(View.GONE);
        root.addView(searchResults, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Must list the tab kinds in the adapter's page order, because labels, title and menu all
        // look them up by the pager's position.
        ArrayList<ZohoSalesIQ.Tab> tabList = DeviceUtils.getTabs();
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), StringUtils.isChatEnabled(), StringUtils.isArticlesEnabled());
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
        // Stops at the shorter of the two lists, so any extra tabs keep the text
        // setupWithViewPager gave them.
        for (int i = 0; i < tabs.getTabCount() && i < tabList.size(); i++) {
            tabs.getTabAt(i).setText(tabList.get(i) == ZohoSalesIQ.Tab.Conversations ? R.string.siq_tab_conversations : R.string.livechat_common_article);
        }
        // With a single tab there is nothing to switch to, so the strip is hidden.
        tabs.setVisibility(tabs.getTabCount() > 1 ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbar();
                // Rebuilds the menu so that the search field appears only on the articles tab.
                invalidateOptionsMenu();
            }
        });
        // Sets the title for the first page, because the listener fires only on later page
        // changes.
        updateToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(articlesReceiver, new IntentFilter("receivearticles"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(articlesReceiver);
    }

    /** The articles tab gets a search field: a query goes to the server, its results replace the tabs until closed. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ArrayList<ZohoSalesIQ.Tab> tabList = DeviceUtils.getTabs();
        int position = pager == null ? 0 : pager.getCurrentItem();
        // Any tab but FAQ, or a position past the tab list, gets the default menu without search.
        if (position >= tabList.size() || tabList.get(position) != ZohoSalesIQ.Tab.FAQ) return super.onCreateOptionsMenu(menu);
        // Built with the action bar's themed context so the field matches the toolbar.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The trimmed query is kept so the receiver can match the broadcast's
                // 'search_query' against it; for example, ' refund ' is sent and matched as
                // 'refund'.
                searchQuery = query.trim();
                new ArticleSearchThread(searchQuery).start();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; only a submit searches.
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Clearing the query makes the receiver drop any late results for it.
            searchQuery = null;
            searchResults.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            // Returning false lets the SearchView carry on with its own close handling.
            return false;
        });
        menu.add(android.R.string.search_go).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** The screen's action bar, in the theme's primary colour. */
    public static Toolbar toolbar(AppCompatActivity activity) {
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setBackgroundColor(ThemeColors.resolveColor(activity, androidx.appcompat.R.attr.colorPrimary));
        toolbar.setTitleTextColor(0xFFFFFFFF);
        // Installs the toolbar as the activity's support action bar, so callers can use
        // getSupportActionBar right after this returns.
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

    /** The title of the tab shown. */
    public void updateToolbar() {
        ArrayList<ZohoSalesIQ.Tab> tabList = DeviceUtils.getTabs();
        int position = pager == null ? 0 : pager.getCurrentItem();
        // A position past the tab list leaves the title unchanged.
        if (position < tabList.size()) {
            setTitle(tabList.get(position) == ZohoSalesIQ.Tab.Conversations ? R.string.siq_tab_conversations : R.string.livechat_common_article);
        }
    }
}
