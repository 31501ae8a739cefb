/*
 * Shows one stored article by id, built in code as a scrolling column of title, HTML text, counts
 * and two vote buttons under a toolbar. On opening it draws whatever is stored, then on a
 * background thread counts the view and fetches the article again. A local 'receivearticles'
 * broadcast naming this article makes show() redraw from storage. Voting disables both buttons and
 * starts a vote task, and show() keeps them off once ratedType records a vote.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.Article;
import app.chat.text.HtmlParser;
import app.chat.util.ArticleFetcher;
import app.chat.util.ArticleVoteTask;
import app.chat.util.StringUtils;
import app.livechat.activity.ThemedActivity;
import chat.sync.UiUtils;
import com.zoho.livechat.android.R;

/**
 * One article ("article_id"): its title, text and counts, fetched again when shown, its view
 * counted once as it opens, and the visitor's vote (liked, disliked) on it.
 */
public class ArticlesActivity extends ThemedActivity {

    public String articleId;
    public TextView titleView;
    public TextView contentView;
    public TextView statsView;
    public Button likeButton;
    public Button dislikeButton;

    /**
     * Broadcasts may name the article under 'article_id' or 'articleId'; a match on either
     * redraws, and broadcasts for other articles are ignored.
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (articleId.equals(intent.getStringExtra("article_id")) || articleId.equals(intent.getStringExtra("articleId"))) show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("article_id");
        int pad = UiUtils.dpToPx(16);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setTypeface(UiUtils.boldTypeface);
        contentView = new TextView(this);
        contentView.setPadding(0, pad, 0, pad);
        statsView = new TextView(this);
        LinearLayout votes = new LinearLayout(this);
        likeButton = new Button(this);
        likeButton.setText(R.string.siq_article_like);
        dislikeButton = new Button(this);
        dislikeButton.setText(R.string.siq_article_dislike);
        votes.addView(likeButton);
        votes.addView(dislikeButton);
        column.addView(titleView);
        column.addView(contentView);
        column.addView(statsView);
        column.addView(votes);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(SalesIQActivity.toolbar(this));
        root.addView(scroll);
        setContentView(root);
        likeButton.setOnClickListener(v -> vote("liked"));
        dislikeButton.setOnClickListener(v -> vote("disliked"));
        // Draws the stored copy at once; when nothing is stored yet, show() returns early and the
        // views stay empty until a matching broadcast arrives.
        show();
        // the view is counted before the article is fetched again, so the fetched counts hold it
        new Thread(() -> {
            // Counted only on a first creation: a saved state means the screen is being recreated,
            // for example after rotation, and the view was already counted.
            if (savedInstanceState == null) new ArticleVoteTask(0, articleId, "viewed").run();
            new ArticleFetcher(articleId).run();
        }).start();
        StringUtils.onArticleOpened(articleId);
    }

    /**
     * Sends the vote with the current count for that action (likes for 'liked', dislikes for
     * 'disliked'); with no stored article there is nothing to vote on, and the buttons stay as
     * they are.
     */
    void vote(String action) {
        Article article = StringUtils.getArticle(articleId);
        if (article == null) return;
        // Both buttons go off at once so a second tap can't send another vote; show() sets them
        // again from ratedType.
        likeButton.setEnabled(false);
        dislikeButton.setEnabled(false);
        new ArticleVoteTask("liked".equals(action) ? article.liked : article.disliked, articleId, action).start();
    }

    /** Shows the stored article. */
    void show() {
        Article article = StringUtils.getArticle(articleId);
        if (article == null) return;
        setTitle(article.categoryName != null ? article.categoryName : getString(R.string.livechat_common_article));
        titleView.setText(article.title);
        contentView.setText(HtmlParser.getInstance().parse(article.content));
        statsView.setText(getString(R.string.siq_article_stats, article.viewed, article.liked, article.disliked));
        // A ratedType of 3 or 4 counts as already voted and keeps both buttons disabled; any other
        // value enables them.
        boolean voted = article.ratedType == 3 || article.ratedType == 4;
        likeButton.setEnabled(!voted);
        dislikeButton.setEnabled(!voted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, paired with the unregister
        // below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("receivearticles"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
