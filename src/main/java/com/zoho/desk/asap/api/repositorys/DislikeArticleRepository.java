/*
 * Records a dislike vote on a knowledge base article and tells a vote callback when it succeeds.
 * run does the base setup, stops if that left an exception, and otherwise enqueues dislikeArticle
 * with the article id, user id, params and auth token. Errors reach onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DislikeArticleRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String articleId;
    public final String userId;
    public final ZDPortalCallback.ArticleUpdateVoteCallback callback;

    public DislikeArticleRepository(DeskBaseAPIRepository knowledgeBaseRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String articleId, String userId, ZDPortalCallback.ArticleUpdateVoteCallback callback) {
        // The knowledge base repository is passed as the enclosing instance for the inner
        // ApiRequest superclass.
        knowledgeBaseRepository.super(params, portalCallback);
        this.articleId = articleId;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // The early return means no vote request goes out when the base setup has failed.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.dislikeArticle(articleId, userId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The body is not inspected, so any successful response is reported as
                // onArticleUpdated with no data.
                okhttp3.ResponseBody body = (okhttp3.ResponseBody) response;
                callback.onArticleUpdated();
            }
        });
    }
}
