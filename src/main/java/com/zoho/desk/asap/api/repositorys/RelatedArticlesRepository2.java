/*
 * Fetches knowledge base articles related to a community topic as a queued network request. run
 * calls super.run(), stops on an exception, then sends topicId with params and authToken through
 * the shared networkInterface. The KBArticlesList result goes to onArticlesDownloaded and errors
 * to onException. It uses the same ArticlesCallback type as the tag search, so both results arrive
 * through onArticlesDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class RelatedArticlesRepository2 extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.ArticlesCallback articlesCallback;

    public RelatedArticlesRepository2(DeskBaseAPIRepository portalRepository4, HashMap<String, String> params, ZDPortalCallback portalCallback, String topicId, ZDPortalCallback.ArticlesCallback articlesCallback) {
        portalRepository4.super(params, portalCallback);
        this.topicId = topicId;
        this.articlesCallback = articlesCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Nothing is sent and articlesCallback is not called when super.run() left an exception.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getRelatedArticlesWithTopicId(topicId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        articlesCallback.onException(exception);
                    }
                    @Override
                    public final void onSuccess(Object response) {
                        KBArticlesList kbArticlesList = (KBArticlesList) response;
                        articlesCallback.onArticlesDownloaded(kbArticlesList);
                    }
                });
    }
}
