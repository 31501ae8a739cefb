/*
 * Fetches a knowledge base category and hands the parsed KBCategory to the category callback. run
 * lets the base request set up, returns if that produced an exception, and then enqueues
 * getKBCategoryWithPermalink. Errors are passed to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class KBCategoryRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.KBCategoryCallback callback;

    public KBCategoryRepository(DeskBaseAPIRepository knowledgeBaseRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.KBCategoryCallback callback) {
        // The repository instance becomes the enclosing instance required by the inner ApiRequest
        // superclass.
        knowledgeBaseRepository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // No id is passed to this call, so whatever selects the category has to travel in params.
        DeskBaseAPIRepository.networkInterface.getKBCategoryWithPermalink(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to KBCategory before delivery, so a response of another
                // type would throw ClassCastException here.
                KBCategory category = (KBCategory) response;
                callback.onKBCategoryDownloaded(category);
            }
        });
    }
}
