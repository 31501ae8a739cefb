/*
 * Runs one article search as a queued network request. run() first calls the inherited base run()
 * and stops there if that left an exception. Otherwise it enqueues searchArticles with the stored
 * params, the flag and the inherited authToken. A success is cast to KBArticlesList and given to
 * onArticlesDownloaded, and any ZDPortalException goes to the same callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticlesSearchRepository extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Passed unchanged as the second argument of searchArticles and not read anywhere else here.
     */
    public final boolean flag;
    public final ZDPortalCallback.ArticlesCallback articlesCallback;

    public ArticlesSearchRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, boolean flag, ZDPortalCallback.ArticlesCallback articlesCallback) {
        repository.super(params, callback);
        this.flag = flag;
        this.articlesCallback = articlesCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Returning here means no request is enqueued and neither callback method runs for this
        // call.
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.searchArticles(params, flag, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                KBArticlesList articlesList = (KBArticlesList) response;
                articlesCallback.onArticlesDownloaded(articlesList);
            }

            @Override
            public final void onError(ZDPortalException exception) {
                articlesCallback.onException(exception);
            }
        });
    }
}
