/*
 * Fetches one page of comments for an article and hands the result to a caller-supplied callback.
 * The constructor stores the article id, page marker and typed callback, and passes the query map
 * and generic callback to the outer repository's ApiRequest. run() first lets the base request do
 * its step, stops if that step left an exception, and otherwise enqueues the network call, whose
 * outcome arrives later through the ResponseCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ArticleCommentsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticleCommentsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String pageInfo;
    public final ZDPortalCallback.ArticleCommentsCallback commentsCallback;
    /**
     * The generic callback goes to the base request; only commentsCallback receives this request's
     * outcome.
     */
    public ArticleCommentsRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String articleId, String pageInfo, ZDPortalCallback.ArticleCommentsCallback commentsCallback){
        repository.super(params, callback);
        this.articleId = articleId;
        this.pageInfo = pageInfo;
        this.commentsCallback = commentsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // When the base step set exception, run() returns here and commentsCallback is never
        // called.
        if(exception != null) return;
        // pageInfo is passed as given, right after the article id.
        DeskBaseAPIRepository.networkInterface.getArticleComments(articleId, pageInfo, params ,authToken).enqueue(new ResponseCallback<ArticleCommentsList>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                commentsCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ArticleCommentsList articleCommentsList) {
                commentsCallback.onCommentsDownloaded(articleCommentsList);
            }
        });
    }

}
