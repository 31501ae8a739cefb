/*
 * Fetches the knowledge base category list through getKRootCategories as a queued network request.
 * Only params and authToken are sent through the shared networkInterface, and only once
 * super.run() has left no exception. Errors reach onException and the KBCategoriesList reaches
 * onKBCategoriesDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategoriesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class KBCategoriesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.KBCategoriesCallback kbCategoriesCallback;

    public KBCategoriesRepository(DeskBaseAPIRepository categoriesRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.KBCategoriesCallback callback) {
        categoriesRepository.super(params, portalCallback);
        this.kbCategoriesCallback = callback;
    }

    @Override
    public final void run() {
        super.run();
        // Skips the network call when super.run() left an exception, so kbCategoriesCallback is
        // not called from here.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getKRootCategories(params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        kbCategoriesCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // Throws ClassCastException for any other response type.
                        KBCategoriesList kbCategoriesList = (KBCategoriesList) response;
                        kbCategoriesCallback.onKBCategoriesDownloaded(kbCategoriesList);
                    }
                });
    }
}
