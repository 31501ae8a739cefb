/*
 * Fetches one knowledge-base article. Once the inherited run has finished without an exception, it
 * asks the network interface for articleId within portalId, passing params and the auth token, and
 * reports the KBArticle or the error to articleDetailsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticleDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String portalId;
    public final String articleId;
    public final ZDPortalCallback.ArticleDetailsCallback articleDetailsCallback;

    public ArticleDetailsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String portalId, String articleId, ZDPortalCallback.ArticleDetailsCallback articleDetailsCallback) {
        repository.super(params, callback);
        this.portalId = portalId;
        this.articleId = articleId;
        this.articleDetailsCallback = articleDetailsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // This is checked only after super.run(); an exception from it ends the request without
        // calling articleDetailsCallback.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getArticleDetails(portalId, articleId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException exception) {
                articleDetailsCallback.onException(exception);
            }

            @Override
            public final void onSuccess(Object obj) {
                KBArticle kbArticle = (KBArticle) obj;
                articleDetailsCallback.onArticleDetailsDownloaded(kbArticle);
            }
        });
    }
}
