/*
 * Exercises the knowledge base API against the seed data of a PortalServer started for each test.
 * One test walks categories, articles, related and neighbouring articles, search, and a missing
 * article. The other likes and dislikes an article, posts feedback, lists comments and
 * attachments, and downloads an attachment. Every call goes through PortalCalls.await, which
 * returns either what the success method received or the ZDPortalException from the error path, so
 * the same helper checks both outcomes. No step signs a user in, and every id, name and count
 * asserted comes from the server's seed data.
 */
package com.zoho.desk.asap.api;

import static com.zoho.desk.asap.api.PortalCalls.await;
import static com.zoho.desk.asap.api.PortalCalls.map;
import static org.junit.Assert.assertEquals;

import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.response.ArticleCommentsList;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.response.KBCategoriesList;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZDPortalKBAPITest {
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        PortalCalls.init(server);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void categoriesAndArticles() throws Exception {
        // Two root categories are expected, and the tree of category 100 must list Billing as its
        // second child, so the order of the children matters.
        KBCategoriesList roots = await(ZDPortalCallback.KBCategoriesCallback.class, cb -> ZDPortalKBAPI.getKBRootCategories(cb, null));
        assertEquals(2, roots.getData().size());
        KBCategory tree = await(ZDPortalCallback.KBCategoryCallback.class, cb -> ZDPortalKBAPI.getKBCategoriesTree(cb, "100", null));
        assertEquals("Billing", tree.getChild().get(1).getName());
        // The permalink is passed inside the params map rather than as an argument, and it must
        // resolve to category 210.
        KBCategory byPermalink = await(ZDPortalCallback.KBCategoryCallback.class,
                cb -> ZDPortalKBAPI.getKBCategoryWithPermalink(cb, map("permalink", "connection")));
        assertEquals("210", byPermalink.getId());

        KBArticlesList articles = await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.getArticlesList(cb, map("categoryId", "110")));
        assertEquals(2, articles.getData().size());
        // Article lookups take an article id and a locale, and 1003 is also the article the
        // billing tag search must return first.
        KBArticle article = await(ZDPortalCallback.ArticleDetailsCallback.class, cb -> ZDPortalKBAPI.getArticleDetails(cb, "1003", "en", null));
        assertEquals("Change your plan", article.getTitle());
        article = await(ZDPortalCallback.ArticleDetailsCallback.class,
                cb -> ZDPortalKBAPI.getArticleDetailsWithPermalink(cb, map("permalink", "reset-your-password")));
        assertEquals("1002", article.getId());
        KBPrevNextArticlesList prevNext = await(ZDPortalCallback.KBPrevNextArticlesCallback.class,
                cb -> ZDPortalKBAPI.getPrevNextArticles(cb, "1002", "en", null));
        assertEquals("1001", prevNext.getPreviousArticles().get(0).getId());
        KBArticlesList related = await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.getRelatedArticles(cb, "1001", "en", null));
        assertEquals(2, related.getData().size());

        // searchArticles takes a boolean third argument, passed here as true. The first hit for
        // password must be article 1002, the one reached above through the reset-your-password
        // permalink.
        KBArticlesList found = await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.searchArticles(cb, map("searchStr", "password"), true));
        assertEquals("1002", found.getData().get(0).getId());
        found = await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.searchArticlesByTag(cb, map("tag", "billing")));
        assertEquals("1003", found.getData().get(0).getId());
        // await hands back the error callback's exception, typed here only by the assignment. Its
        // cast is unchecked, so a success answer would fail at this line with a ClassCastException
        // instead of at the assertion.
        ZDPortalException missing = await(ZDPortalCallback.ArticleDetailsCallback.class, cb -> ZDPortalKBAPI.getArticleDetails(cb, "999", "en", null));
        assertEquals(404, missing.getErrorCode());
    }

    @Test
    public void votesFeedbackCommentsAndAttachments() throws Exception {
        // Like and dislike answer through a method with no arguments, so await returns its name.
        // Liking and then disliking the same article must leave one of each, as the two counts
        // below check.
        assertEquals("onArticleUpdated", await(ZDPortalCallback.ArticleUpdateVoteCallback.class,
                cb -> ZDPortalKBAPI.likeArticle(cb, "1001", "en", null)));
        assertEquals("onArticleUpdated", await(ZDPortalCallback.ArticleUpdateVoteCallback.class,
                cb -> ZDPortalKBAPI.dislikeArticle(cb, "1001", "en", null)));
        KBArticle article = await(ZDPortalCallback.ArticleDetailsCallback.class, cb -> ZDPortalKBAPI.getArticleDetails(cb, "1001", "en", null));
        assertEquals(1, article.getLikeCount());
        assertEquals(1, article.getDislikeCount());
        // Feedback goes to article 1004, and the server's feedbacks records are read directly to
        // confirm the body arrived with its text.
        assertEquals("onFeedbackPosted", await(ZDPortalCallback.ArticleFeedbackCallback.class,
                cb -> ZDPortalKBAPI.postArticleFeedback(cb, "1004", "en", map("feedback", "Not clear"), null)));
        assertEquals("Not clear", server.records("feedbacks").get(0).get("feedback").getAsString());

        ArticleCommentsList comments = await(ZDPortalCallback.ArticleCommentsCallback.class,
                cb -> ZDPortalKBAPI.getArticleComments(cb, "1001", "en", null));
        assertEquals("Worked for me", comments.getData().get(0).getContent());
        ASAPAttachmentsList attachments = await(ZDPortalCallback.AttachmentsCallback.class,
                cb -> ZDPortalKBAPI.getArticleAttachments(cb, "1001", "en", null));
        String attachmentId = attachments.getData().get(0).getId();
        // The download callback receives an InputStream, which is read in full and decoded as
        // UTF-8 to compare it with the seeded attachment text.
        InputStream content = await(ZDPortalCallback.DownloadAttachmentCallback.class,
                cb -> ZDPortalKBAPI.downloadArticleAttachment(cb, "1001", "en", attachmentId, null));
        assertEquals("Sign-up steps", new String(content.readAllBytes(), StandardCharsets.UTF_8));
    }
}
