/*
 * Shows the article categories, a list of up to ten recently viewed articles, and an empty state
 * with a start-chat button. The views are bound in onCreateView. onActivityCreated then builds the
 * adapters, reads the recently viewed ids from preferences, and starts fetches for their
 * categories. A local broadcast receiver is registered in onResume and unregistered in onPause.
 * While registered, it calls refreshArticles, which switches between the category list, a progress
 * bar and the empty state. SdkState is shared with other code: appVisible, enabled and pendingIds
 * are read here, and pendingIds is written.
 */
package chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.Article;
import app.chat.ArticleCategory;
import app.chat.ChatSession;
import app.chat.ui.ArticleSearchAdapter;
import app.chat.ui.ArticleDeptAdapter;
import app.chat.util.ArticleCountFetcher;
import app.chat.util.ArticlesFetcher;
import app.chat.util.DeviceUtils;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;
import json.JsonUtils;
import chat.listener.CategoryListener;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class ArticleCategoryFragment extends ArticlesBaseFragment {

    /**
     * Receiver that reacts only when the "message" extra equals "articles", ignoring case. It
     * reloads the categories and then rebuilds the options menu.
     */
    public final BroadcastReceiver articlesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");

            if (msg.equalsIgnoreCase("articles")) {
                refreshArticles();
                try {
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    // A failure while rebuilding the menu is only logged under the "Mobilisten"
                    // tag, so the refresh already done stays in place.
                    Log.e("Mobilisten", e.getMessage(), e);
                }
            }
        }
    };

    public ProgressBar progressBar;
    public RecyclerView categoryList, recentList;
    public LinearLayout emptyStateLayout;
    public NestedScrollView articlesView;
    public TextView startChatText, offlineMessage;
    public RelativeLayout startChatLayout;
    public ArticleDeptAdapter categoryAdapter;
    public ArticleSearchAdapter recentAdapter;
    public String title;

    /**
     * Returns early until onActivityCreated has created categoryAdapter. After that it picks one
     * of three mutually exclusive states for the list, progress bar and empty state.
     */
    public void refreshArticles() {
        if (categoryAdapter == null) {
            return;
        }
        ArrayList<ArticleCategory> categories = StringUtils.getArticleCategories();
        // With at least one category, the list is shown and the adapter's items are replaced
        // wholesale before notifying.
        if (categories.size() > 0) {
            articlesView.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            categoryAdapter.items = categories;
            categoryAdapter.notifyDataSetChanged();
        } else if (!SdkState.appVisible) {
            articlesView.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            articlesView.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The start-chat button needs four things: chat enabled, not restricted, and allowed,
            // plus either being online or having SdkState.enabled set. Failing any one hides the
            // button.
            if (StringUtils.isChatEnabled() && !StringUtils.isChatRestricted() && StringUtils.isChatAllowed() && (StringUtils.isOnline() || SdkState.enabled)) {
                startChatLayout.setVisibility(View.VISIBLE);
                // An existing open chat switches the label to the articles_pursuechat string
                // instead of articles_startchat.
                if (StringUtils.getOpenChat() != null) {
                    startChatText.setText(R.string.articles_pursuechat);
                } else {
                    startChatText.setText(R.string.articles_startchat);
                }
            } else {
                startChatLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When SdkState.appVisible is false and articles are enabled, an ArticleCountFetcher is
        // started before anything else is set up.
        if (!SdkState.appVisible && StringUtils.isArticlesEnabled()) {
            new ArticleCountFetcher().start();
        }
        Bundle b = getArguments();
        if (b != null) {
            this.title = b.getString("title");
        }

        categoryAdapter = new ArticleDeptAdapter(new CategoryListener() {
        });
        // The category list is wired here rather than in onCreateView because the adapter is
        // created only in this method.
        categoryList.setAdapter(categoryAdapter);
        categoryList.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls with the enclosing NestedScrollView
        // instead of on its own.
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // refreshArticles must run before adjustOfflineMessage, because the latter reads the empty
        // state's visibility that refreshArticles has just set.
        refreshArticles();
        adjustOfflineMessage();

        ArrayList<Article> recentlyViewedArticles = new ArrayList<>();
        try {
            // The stored ids are a JSON array string, and a missing preference parses as "[]",
            // giving no recent articles.
            ArrayList viewedIds = (ArrayList) JsonUtils.parse(UiUtils.getPreferences().getString("articles_recently_view", "[]"));
            if (viewedIds != null) {
                // walk back from the last stored id, collecting at most 10 articles
                for (int i = viewedIds.size() - 1; i >= 0 && recentlyViewedArticles.size() < 10; i--) {
                    // Ids with no known article are skipped and do not count toward the limit of
                    // ten. Example: stored [a, b, c] where b is unknown gives [c, a], newest
                    // first.
                    Article article = StringUtils.getArticle((String) viewedIds.get(i));
                    if (article != null) {
                        recentlyViewedArticles.add(article);
                    }
                }
            }
        } catch (Exception e) {
            // keep whatever was collected before the failure
        }
        // A set is used so each category is fetched at most once here. A null member stands for
        // articles that have no category id.
        HashSet<String> categoryIds = new HashSet<>();
        for (Article article : recentlyViewedArticles) {
            categoryIds.add(article.categoryId);
        }

        for (String categoryId : categoryIds) {
            // SdkState.pendingIds records fetches that have already started, with "all" standing
            // in for the null category, so those are not started again. Example: categories {null,
            // "5"} with pendingIds {"all"} start only the "5" fetch and add "5".
            if ((categoryId != null && !SdkState.pendingIds.contains(categoryId)) || (categoryId == null && !SdkState.pendingIds.contains("all"))) {
                new ArticlesFetcher(categoryId).start();
                SdkState.pendingIds.add((categoryId == null) ? "all" : categoryId);
            }
        }

        // The recent list is built and shown only when at least one stored id resolved to an
        // article.
        if (recentlyViewedArticles.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            // Tapping a recent article first records it via onArticleOpened, then opens
            // ArticlesActivity with its id under "article_id".
            recentAdapter = new ArticleSearchAdapter(articleSelected -> {
                StringUtils.onArticleOpened(articleSelected.articleId);
                Intent intent = new Intent(getActivity(), ArticlesActivity.class);
                intent.putExtra("article_id", articleSelected.articleId);
                startActivity(intent);
            });
            recentList.setAdapter(recentAdapter);
            recentList.setHasFixedSize(true);
            recentList.setNestedScrollingEnabled(false);
            recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
            recentAdapter.articles = recentlyViewedArticles;
            // isViewedMode is set before notifyDataSetChanged so the rebuilt rows already use it.
            recentAdapter.isViewedMode = true;
            recentAdapter.notifyDataSetChanged();
        } else {
            recentList.setVisibility(View.GONE);
        }

        // The tap is refused with a no-internet toast only when the open chat is not available
        // offline and there is no network. Otherwise ChatActivity opens with the open chat's id,
        // or "temp_chid" when there is no chat or it has no id.
        startChatLayout.setOnClickListener(v -> {
            ChatSession session = StringUtils.getOpenChat();
            if (!StringUtils.isChatAvailableOffline(session) && !UiUtils.isNetworkAvailable()) {
                Toast.makeText(getContext(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chid", session != null && session.chatId != null ? session.chatId : "temp_chid");
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle b) {
        View view = inflater.inflate(R.layout.siq_fragment_article_category, v, false);
        // In right-to-left layouts, rotating the root 180 degrees around Y mirrors the whole
        // screen horizontally.
        view.setRotationY(DeviceUtils.isRtl() ? 180 : 0);
        articlesView = view.findViewById(R.id.siq_articles_view);
        categoryList = view.findViewById(R.id.siq_category_view);
        recentList = view.findViewById(R.id.siq_recently_viewed);
        emptyStateLayout = view.findViewById(R.id.siq_articles_emptystate);
        offlineMessage = view.findViewById(R.id.siq_offline_message);
        offlineMessage.setTypeface(UiUtils.regularTypeface);

        startChatLayout = view.findViewById(R.id.siq_empty_state_startchat_layout);
        // The button background is a rounded drawable in the theme's empty-view button color, with
        // a 4 dp value converted to pixels.
        startChatLayout.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(startChatLayout.getContext(), R.attr.siq_emptyview_button_backgroundcolor), UiUtils.dpToPx(4.0F), 0, 0));

        ImageView startChatIcon = view.findViewById(R.id.siq_empty_state_button_icon);
        int tintColor = ThemeColors.resolveColor(startChatIcon.getContext(), R.attr.siq_emptyview_button_iconcolor);
        startChatIcon.setColorFilter(tintColor);

        startChatText = view.findViewById(R.id.siq_empty_state_startchat);
        startChatText.setTypeface(UiUtils.mediumTypeface);
        progressBar = view.findViewById(R.id.siq_articles_progress);
        // The spinner is tinted with the accent color using SRC_ATOP, so only its drawn pixels
        // take the color.
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeColors.getAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        return view;
    }

    @Override
    public void onArticlesUpdated() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // showTitle is true when there is no activity, or when chat and articles are not both
        // enabled. Only in the both-enabled case is the host cast to SalesIQActivity, so that case
        // requires such a host.
        boolean showTitle = (getActivity() == null || !(StringUtils.isChatEnabled() && StringUtils.isArticlesEnabled()));
        if (showTitle) {
            if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.title);
            }
        } else if (getActivity() != null) {
            ((SalesIQActivity) getActivity()).updateToolbar();
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            // Registration here pairs with the unregistration in onPause on the same
            // LocalBroadcastManager, for the "receivearticles" action.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(articlesReceiver, new IntentFilter("receivearticles"));
        }
    }

    /**
     * Shows the offline message at wrap-content height only while the empty state is visible and
     * the app is either offline or has offline messages enabled. Otherwise the height is set to
     * zero rather than changing visibility.
     */
    public void adjustOfflineMessage() {
        ViewGroup.LayoutParams layoutParams = offlineMessage.getLayoutParams();
        if (emptyStateLayout.getVisibility() == View.VISIBLE && (!StringUtils.isOnline() || StringUtils.isOfflineMessageEnabled())) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = 0;
        }
        offlineMessage.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // This unregisters the receiver registered in onResume, so broadcasts arriving while
            // paused trigger no refresh.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(articlesReceiver);
        }
    }

}
