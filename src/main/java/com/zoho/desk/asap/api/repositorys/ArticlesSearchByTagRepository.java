/*
 * Searches knowledge base articles by tag as a queued network request. It passes no path
 * arguments: the search criteria travel only in the inherited params map, which is sent with
 * authToken through the shared networkInterface. Errors reach onException and the list reaches
 * onArticlesDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticlesSearchByTagRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ArticlesCallback articlesSearchCallback;

    public ArticlesSearchByTagRepository(DeskBaseAPIRepository portalRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.ArticlesCallback callback) {
        portalRepository.super(params, portalCallback);
        this.articlesSearchCallback = callback;
    }

    @Override
    public final void run() {
        super.run();
        // exception is checked only after super.run(); when it is set the search is never enqueued
        // and articlesSearchCallback is not called.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.articlesSearchByTag(params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        articlesSearchCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        KBArticlesList kbArticlesList = (KBArticlesList) response;
                        articlesSearchCallback.onArticlesDownloaded(kbArticlesList);
                    }
                });
    }
}
