/*
 * Turns each knowledge-base request into one request object and hands it to the shared portal
 * repository, which makes the call and answers through the supplied callback. Every method follows
 * the same three steps: ZohoDeskAPIImpl.checkInit must pass, the repository is fetched from
 * ZDPortalAPI.repository(), and a request built from that repository, the caller's params and the
 * callback goes to sendAPI. No method here uses the authenticated or guest send paths, and none
 * returns a value, so results arrive only through the callback.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.ArticleAttachmentsRepository;
import com.zoho.desk.asap.api.repositorys.ArticleCommentsRepository;
import com.zoho.desk.asap.api.repositorys.ArticleDetailsRequest;
import com.zoho.desk.asap.api.repositorys.ArticleDetailsTask;
import com.zoho.desk.asap.api.repositorys.ArticleFeedbackTask;
import com.zoho.desk.asap.api.repositorys.ArticlesSearchByTagRepository;
import com.zoho.desk.asap.api.repositorys.ArticlesSearchRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.DislikeArticleRepository;
import com.zoho.desk.asap.api.repositorys.DownloadArticleAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.KBArticlesTask;
import com.zoho.desk.asap.api.repositorys.KBCategoriesRepository;
import com.zoho.desk.asap.api.repositorys.KBCategoriesTreeRequest;
import com.zoho.desk.asap.api.repositorys.KBCategoryRepository;
import com.zoho.desk.asap.api.repositorys.LikeArticleRepository;
import com.zoho.desk.asap.api.repositorys.PrevNextArticlesRepository;
import com.zoho.desk.asap.api.repositorys.RelatedArticlesRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

/**
 * Knowledge-base calls: categories, articles, search, votes, feedback, comments and attachments.
 * An article is addressed by its id and locale.
 */
public class ZDPortalKBAPI {

    /**
     * Lists the top-level categories; the only inputs are params and the callback, so anything
     * beyond the callback reaches the request only through params.
     */
    public static void getKBRootCategories(ZDPortalCallback.KBCategoriesCallback callback, HashMap<String, String> params) {
        // When checkInit is false the method returns without building a request, and nothing in
        // this method calls the callback, so the caller gets no onException from here.
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            // The same callback object fills both callback parameters of the request constructor,
            // and every method in this class passes it that way.
            repository.sendAPI(new KBCategoriesRepository(repository, params, callback, callback));
        }
    }

    /**
     * Unlike getKBRootCategories, the starting category is given by categoryId, which this request
     * takes after the two callback arguments.
     */
    public static void getKBCategoriesTree(ZDPortalCallback.KBCategoryCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new KBCategoriesTreeRequest(repository, params, callback, callback, categoryId));
        }
    }

    /**
     * Takes no category id, so the request can locate the category only from what params carries;
     * the answer uses the same KBCategoryCallback type as getKBCategoriesTree.
     */
    public static void getKBCategoryWithPermalink(ZDPortalCallback.KBCategoryCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new KBCategoryRepository(repository, params, callback, callback));
        }
    }

    public static void getArticlesList(ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new KBArticlesTask(repository, params, callback, callback));
        }
    }

    /**
     * The article is named by articleId and locale, which the constructor takes between the two
     * callback arguments; getPrevNextArticles, getRelatedArticles, the vote, feedback, comment and
     * attachment calls repeat that order.
     */
    public static void getArticleDetails(ZDPortalCallback.ArticleDetailsCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticleDetailsRequest(repository, params, callback, articleId, locale, callback));
        }
    }

    /**
     * Permalink counterpart of getArticleDetails: there is no articleId or locale parameter, so
     * the request gets only params and the callback, yet it answers through the same
     * ArticleDetailsCallback.
     */
    public static void getArticleDetailsWithPermalink(ZDPortalCallback.ArticleDetailsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticleDetailsTask(repository, params, callback, callback));
        }
    }

    /**
     * isKeywordMetricsNeeded is passed straight to the request, just before the second callback
     * argument; this method does nothing else with it.
     */
    public static void searchArticles(ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params, boolean isKeywordMetricsNeeded) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticlesSearchRepository(repository, params, callback, isKeywordMetricsNeeded, callback));
        }
    }

    /**
     * Shares ArticlesCallback with searchArticles, getArticlesList and getRelatedArticles, so one
     * callback implementation can receive any of these lists.
     */
    public static void searchArticlesByTag(ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticlesSearchByTagRepository(repository, params, callback, callback));
        }
    }

    /**
     * Takes the current article's id and locale; the neighbouring articles come back through
     * KBPrevNextArticlesCallback rather than the list callback.
     */
    public static void getPrevNextArticles(ZDPortalCallback.KBPrevNextArticlesCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new PrevNextArticlesRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    public static void getRelatedArticles(ZDPortalCallback.ArticlesCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new RelatedArticlesRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    /**
     * likeArticle and dislikeArticle differ only in the request class they build; both report
     * through ArticleUpdateVoteCallback and take the same id, locale and params.
     */
    public static void likeArticle(ZDPortalCallback.ArticleUpdateVoteCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new LikeArticleRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    public static void dislikeArticle(ZDPortalCallback.ArticleUpdateVoteCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new DislikeArticleRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    /**
     * The feedback map goes to the request as a HashMap of strings without conversion, unlike the
     * ticket bodies in ZDPortalTicketsAPI, which pass through APIProviderUtil.convertToJson first.
     */
    public static void postArticleFeedback(ZDPortalCallback.ArticleFeedbackCallback callback, String articleId, String locale, HashMap<String, String> feedback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticleFeedbackTask(repository, params, callback, articleId, locale, feedback, callback));
        }
    }

    public static void getArticleComments(ZDPortalCallback.ArticleCommentsCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticleCommentsRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    /**
     * Lists the attachments of the article named by id and locale, through the AttachmentsCallback
     * type also used by ZDPortalTicketsAPI.getTicketAttachments.
     */
    public static void getArticleAttachments(ZDPortalCallback.AttachmentsCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new ArticleAttachmentsRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    /**
     * attachmentId picks the file within the article named by articleId and locale; all three ids
     * go to the request in that order, before the second callback argument.
     */
    public static void downloadArticleAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String articleId, String locale, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = ZDPortalAPI.repository();
            repository.sendAPI(new DownloadArticleAttachmentRepository(repository, params, callback, articleId, locale, attachmentId, callback));
        }
    }
}
