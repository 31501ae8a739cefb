/*
 * Fetches a list of knowledge-base articles. getKBArticles takes only params and authToken, so any
 * input that selects articles has to travel in params. The result or the error is forwarded to
 * articlesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class KBArticlesTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ArticlesCallback articlesCallback;

    public KBArticlesTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback,
                   ZDPortalCallback.ArticlesCallback mArticlesCallback) {
        mRepository.super(mParams, mCallback);
        articlesCallback = mArticlesCallback;
    }

    @Override
    public void run() {
        super.run();
        // If the inherited run left an exception, for example the 403 from
        // OAuthTokenFetchListener, no request is made and articlesCallback is not called here.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getKBArticles(params, authToken).enqueue(new ResponseCallback<KBArticlesList>() {
            @Override
            public void onSuccess(KBArticlesList articlesList) {
                articlesCallback.onArticlesDownloaded(articlesList);
            }

            @Override
            public void onException(ZDPortalException exception) {
                articlesCallback.onException(exception);
            }
        });
    }

}
