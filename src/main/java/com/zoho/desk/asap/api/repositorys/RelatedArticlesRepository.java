/*
 * Fetches articles related to a given article within a context id and delivers them to a typed
 * callback. It is built like the previous/next request, but calls getRelatedArticles and returns a
 * KBArticlesList. run() calls the base request first, returns silently if that step left an
 * exception, and otherwise enqueues the call with the article id, context id, params and the
 * inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class RelatedArticlesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String contextId;
    public final ZDPortalCallback.ArticlesCallback articlesCallback;

    public RelatedArticlesRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String articleId, String contextId, ZDPortalCallback.ArticlesCallback articlesCallback) {
        repository.super(params, callback);
        this.articleId = articleId;
        this.contextId = contextId;
        this.articlesCallback = articlesCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getRelatedArticles(articleId, contextId, params, authToken)
                .enqueue(new ResponseCallback<KBArticlesList>() {
                    @Override
                    public void onFailure(ZDPortalException zdPortalException) {
                        // Network or server failures arrive here as a ZDPortalException and go
                        // straight to the caller.
                        articlesCallback.onException(zdPortalException);
                    }

                    @Override
                    public void onSuccess(KBArticlesList kbArticlesList) {
                        articlesCallback.onArticlesDownloaded(kbArticlesList);
                    }
                });
    }
}
