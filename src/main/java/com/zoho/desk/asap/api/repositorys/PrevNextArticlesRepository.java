/*
 * Fetches the articles that come before and after a given article and passes them to a typed
 * callback. The article id and a context id are stored at construction and sent, in that order,
 * ahead of params and the inherited authToken. run() performs the base request step first and
 * skips the network call when that step left an exception; in that case prevNextCallback is not
 * notified.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class PrevNextArticlesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String contextId;
    public final ZDPortalCallback.KBPrevNextArticlesCallback prevNextCallback;

    public PrevNextArticlesRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String articleId, String contextId, ZDPortalCallback.KBPrevNextArticlesCallback prevNextCallback) {
        repository.super(params, callback);
        this.articleId = articleId;
        this.contextId = contextId;
        this.prevNextCallback = prevNextCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getPrevNextArticles(articleId, contextId, params, authToken)
                .enqueue(new ResponseCallback<KBPrevNextArticlesList>() {
                    @Override
                    public void onFailure(ZDPortalException zdPortalException) {
                        prevNextCallback.onException(zdPortalException);
                    }

                    @Override
                    public void onSuccess(KBPrevNextArticlesList kbPrevNextArticlesList) {
                        // The whole KBPrevNextArticlesList is passed on as received.
                        prevNextCallback.onArticlesDownloaded(kbPrevNextArticlesList);
                    }
                });
    }
}
