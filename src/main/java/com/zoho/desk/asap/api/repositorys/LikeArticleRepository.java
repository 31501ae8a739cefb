/*
 * Records a like vote on a knowledge base article and tells a vote callback when it is done. run
 * does the base setup, stops on a recorded exception, and otherwise enqueues likeArticle with the
 * article id, category id, params and auth token. Failures reach onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class LikeArticleRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String articleId;
    public final String categoryId;
    public final ZDPortalCallback.ArticleUpdateVoteCallback callback;

    public LikeArticleRepository(DeskBaseAPIRepository knowledgeBaseRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String articleId, String categoryId, ZDPortalCallback.ArticleUpdateVoteCallback callback) {
        // The knowledge base repository supplies the enclosing instance for the inner ApiRequest
        // constructor.
        knowledgeBaseRepository.super(params, portalCallback);
        this.articleId = articleId;
        this.categoryId = categoryId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // When the base setup has failed, no like request is sent from run.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.likeArticle(articleId, categoryId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The body is not read, so success is signalled only through onArticleUpdated with
                // no data.
                okhttp3.ResponseBody body = (okhttp3.ResponseBody) response;
                callback.onArticleUpdated();
            }
        });
    }
}
