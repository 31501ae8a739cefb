/*
 * Fetches one knowledge-base article. After the inherited run, a set exception ends the task;
 * otherwise getArticleDetailsWithPermalink is queued and its KBArticle or error goes to
 * articleDetailsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticleDetailsTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ArticleDetailsCallback articleDetailsCallback;

    public ArticleDetailsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, ZDPortalCallback.ArticleDetailsCallback mArticleDetailsCallback) {
        mRepository.super(mParams, mCallback);
        articleDetailsCallback = mArticleDetailsCallback;
    }

    @Override
    public void run() {
        super.run();
        // On this early return no request is made and articleDetailsCallback is not called.
        if (exception != null)
            return;
        // The call takes only params and authToken, so whatever selects the article must already
        // be in params.
        DeskBaseAPIRepository.networkInterface.getArticleDetailsWithPermalink(params, authToken)
                .enqueue(new ResponseCallback<KBArticle>() {
                    @Override
                    public void onSuccess(KBArticle kbArticle) {
                        articleDetailsCallback.onArticleDetailsDownloaded(kbArticle);
                    }

                    @Override
                    public void onException(ZDPortalException exception) {
                        articleDetailsCallback.onException(exception);
                    }
                });
    }

}
