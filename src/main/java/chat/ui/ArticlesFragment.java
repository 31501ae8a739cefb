/*
 * Shows the articles of one category, or of all categories when no category id is given, in one of
 * three states: the list, an empty state with a start-chat button, or a progress spinner.
 * onCreateView binds and themes the views. onActivityCreated reads the arguments, may start a
 * fetch and builds the adapter. refreshArticles then picks the state from the stored articles.
 * While the fragment is resumed, a local broadcast receiver reloads the list when an articles
 * message arrives. SdkState.pendingIds, keyed by the category id or "all", decides whether a fetch
 * starts and whether an empty list shows the empty state or the spinner.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;

import java.util.ArrayList;

import app.chat.Article;
import app.chat.ChatSession;
import chat.listener.ArticleListener;
import app.chat.ui.ArticleAdapter;
import app.chat.util.ArticlesFetcher;
import app.chat.util.DeviceUtils;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chat.sync.UiUtils;

public class ArticlesFragment extends ArticlesBaseFragment {

    /**
     * These view references are assigned in onCreateView and read by refreshArticles and the
     * start-chat click handler.
     */
    public RecyclerView articlesList;
    public LinearLayout emptyStateLayout;
    public RelativeLayout startChatLayout;
    public TextView startChatText;
    public ArticleAdapter adapter;
    public ProgressBar progressBar;
    /**
     * categoryId and title come from the fragment arguments. A null categoryId is looked up in
     * pendingIds as "all", and a non-null title overrides the toolbar title in onResume.
     */
    public String categoryId;
    public String title = null;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("category_id");
            title = args.getString("title");
        }
        // A fetch starts only when this id is absent from pendingIds and articles are enabled. For
        // example, a null categoryId with "all" already in pendingIds starts nothing, and the
        // stored articles are shown as they are.
        if (!SdkState.pendingIds.contains(categoryId == null ? "all" : categoryId) &&
                StringUtils.isArticlesEnabled()) {
            new ArticlesFetcher(categoryId).start();
        }

        adapter = new ArticleAdapter(
                new ArticleListener() {
                });
        articlesList.setAdapter(adapter);
        articlesList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        articlesList.setLayoutManager(layoutManager);
        // The first fill needs the adapter created just above, because refreshArticles returns
        // early while the adapter is null.
        refreshArticles();

        startChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSession session = StringUtils.getOpenChat();
                // A chat opens when the open session is cached or the network is up; otherwise
                // only a no-internet toast shows.
                if (StringUtils.isChatCached(session) || UiUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // With no open session, or a session without a chat id, the chat activity
                    // receives the placeholder id "temp_chid".
                    intent.putExtra("chid", session != null && session.chatId != null ? session.chatId : "temp_chid");
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.siq_fragment_articles_list, container, false);
        // A 180 degree Y rotation mirrors the whole layout for right-to-left locales, while 0
        // leaves it unchanged.
        view.setRotationY((DeviceUtils.isRtl()) ? 180 : 0);

        articlesList = view.findViewById(R.id.siq_category_view);
        emptyStateLayout = view.findViewById(R.id.siq_articles_emptystate);
        startChatLayout = view.findViewById(R.id.siq_empty_state_startchat_layout);
        // The start-chat button gets a rounded 4 dp background in the theme's empty-view button
        // colour, and its icon is tinted with the matching icon colour.
        startChatLayout.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(startChatLayout.getContext(), R.attr.siq_emptyview_button_backgroundcolor), UiUtils.dpToPx(4f), 0, 0));
        ImageView buttonIcon = view.findViewById(R.id.siq_empty_state_button_icon);
        buttonIcon.setColorFilter(ThemeColors.resolveColor(buttonIcon.getContext(), R.attr.siq_emptyview_button_iconcolor));
        startChatText = view.findViewById(R.id.siq_empty_state_startchat);
        startChatText.setTypeface(UiUtils.regularTypeface);
        progressBar = view.findViewById(R.id.siq_articles_progress);
        // The spinner is tinted with the accent colour through SRC_ATOP.
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeColors.getAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made while paused (or a fetch that ended before the
        // receiver below was registered) appear. onResume follows onActivityCreated, so the
        // adapter is set.
        refreshArticles();
        // An explicit title is used, and so is any case where the SDK or articles are disabled, in
        // which case the title may be null. Otherwise the host activity is cast to its SDK
        // activity type and rebuilds the toolbar itself, so in that case another host activity
        // would fail the cast.
        if (!(StringUtils.isSdkEnabled() && StringUtils.isArticlesEnabled()) || title != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } else {
            ((SalesIQActivity) getActivity()).updateToolbar();
        }
        // invalidateOptionsMenu makes the activity rebuild its menu for this screen.
        getActivity().invalidateOptionsMenu();
        // The receiver is registered here and unregistered in onPause, so it only hears broadcasts
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("receivearticles"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "message" extra equal to "articles", ignoring case, triggers a reload; any
            // other message on this action does nothing.
            String message = intent.getStringExtra("message");

            if (message.equalsIgnoreCase("articles")) {
                refreshArticles();
                // A failure while rebuilding the menu, such as a null activity after the fragment
                // has detached, is logged under the "Mobilisten" tag instead of being thrown out
                // of the receiver.
                try {
                    getActivity().invalidateOptionsMenu();
                } catch (Exception e) {
                    Log.e("Mobilisten", e.getMessage(), e);
                }
            }
        }
    };

    public final void refreshArticles() {
        // Calls made before onActivityCreated has built the adapter do nothing.
        if (adapter == null) return;
        ArrayList<Article> articles = StringUtils.getArticles(categoryId);
        // A non-empty list replaces the adapter items outright and redraws every row through
        // notifyDataSetChanged.
        if (articles.size() > 0) {
            articlesList.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            adapter.items = articles;
            adapter.notifyDataSetChanged();
        } else {
            // With no articles, an id present in pendingIds shows the empty state and an absent id
            // shows the spinner. For example, a null categoryId, no articles and "all" missing
            // from pendingIds leave only the progress bar visible.
            if (SdkState.pendingIds.contains(categoryId == null ? "all" : categoryId)) {
                articlesList.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The start-chat button appears only when the SDK is enabled, chat is neither
                // restricted nor unavailable, and the app is online or SdkState.enabled is set.
                if (StringUtils.isSdkEnabled() && !StringUtils.isChatRestricted() && StringUtils.isChatAvailable() && (StringUtils.isOnline() || SdkState.enabled)) {
                    startChatLayout.setVisibility(View.VISIBLE);
                    // With an open chat the button label is articles_pursuechat; otherwise it is
                    // articles_startchat.
                    if (StringUtils.getOpenChat() != null) {
                        startChatText.setText(R.string.articles_pursuechat);
                    } else {
                        startChatText.setText(R.string.articles_startchat);
                    }
                } else {
                    startChatLayout.setVisibility(View.GONE);
                }
            } else {
                articlesList.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * This method does nothing here; the fragment reloads through onResume and the broadcast
     * receiver instead.
     */
    @Override
    public void onArticlesUpdated() {

    }

}
