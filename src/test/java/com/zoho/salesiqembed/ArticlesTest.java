/*
 * Checks the visitor's article screens against the server from VisitorChatHost. One test opens an
 * article through its category, then likes it; the other finds an article by searching. Articles
 * are added on the server before the home screen is shown, and both tests go to pager page 1,
 * where the categories and search appear.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import org.junit.Test;

public class ArticlesTest extends VisitorChatHost {

    @Test
    public void visitorReadsAndLikesAnArticle() throws Exception {
        server.addArticle("a1", "c1", "Billing", "How to pay", "<p>Pay by card</p>");
        ZohoSalesIQ.show(host);
        SalesIQActivity home = opened(host, SalesIQActivity.class);
        // Page index 1 of the home pager holds the articles.
        home.pager.setCurrentItem(1);
        waitFor(() -> shows(home, "Billing"));
        tap(home, "Billing");
        waitFor(() -> shows(home, "How to pay"));
        tap(home, "How to pay");
        ArticlesActivity article = opened(home, ArticlesActivity.class);
        // Opening the article counts one view, so the stats text has to start with "1 views"
        // before the like is tapped.
        waitFor(() -> shows(article, "Pay by card") && article.statsView.getText().toString().startsWith("1 views"));
        article.likeButton.performClick();
        // The like must reach the server's stats before the screen is expected to show it.
        waitFor(() -> server.article("a1").optJSONObject("stats").optInt("liked") == 1);
        waitFor(() -> article.statsView.getText().toString().contains("1 found it helpful"));
        assertFalse(article.likeButton.isEnabled());
        // Liking leaves the view count at 1, so refreshing the stats does not count a second view.
        assertEquals(1, server.article("a1").optJSONObject("stats").optInt("viewed"));
    }

    @Test
    public void visitorSearchesTheArticles() {
        server.addArticle("a1", "c1", "Billing", "How to pay", "<p>Pay by card</p>");
        server.addArticle("a2", "c2", "Delivery", "Where is my parcel", "<p>Track it online</p>");
        ZohoSalesIQ.show(host);
        SalesIQActivity home = opened(host, SalesIQActivity.class);
        home.pager.setCurrentItem(1);
        waitFor(() -> home.searchView != null);
        // Passing true submits the query, which starts the search.
        home.searchView.setQuery("parcel", true);
        waitFor(() -> shows(home, "Where is my parcel"));
        // Checked only after the match is shown, so the article that does not match has been
        // filtered out rather than not yet loaded.
        assertFalse(shows(home, "How to pay"));
        tap(home, "Where is my parcel");
        ArticlesActivity article = opened(home, ArticlesActivity.class);
        waitFor(() -> shows(article, "Track it online"));
    }
}
