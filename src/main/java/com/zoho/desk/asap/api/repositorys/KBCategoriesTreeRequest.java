/*
 * Fetches the knowledge-base category tree for categoryId. After the inherited run, it builds a
 * ResponseCallback that unwraps a KBCategory for kbCategoryCallback, then queues
 * getKBCategoriesTree with the id, params and auth token.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class KBCategoriesTreeRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.KBCategoryCallback kbCategoryCallback;
    public final String categoryId;

    /**
     * Note the argument order: here the specific callback comes before categoryId, unlike sibling
     * requests such as TicketAttachmentsRequest.
     */
    public KBCategoriesTreeRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.KBCategoryCallback kbCategoryCallback, String categoryId) {
        repository.super(params, callback);
        this.kbCategoryCallback = kbCategoryCallback;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        super.run();
        // An exception from the inherited run returns early, before the callback object is even
        // built.
        if (exception != null) {
            return;
        }
        // It is built as a named local rather than inline, which behaves the same as passing it
        // directly to enqueue.
        ResponseCallback getCall = new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                kbCategoryCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                KBCategory privateKBCategory = (KBCategory) obj;
                kbCategoryCallback.onKBCategoryDownloaded(privateKBCategory);
            }
        };
        DeskBaseAPIRepository.networkInterface.getKBCategoriesTree(categoryId,params, authToken).enqueue(getCall);
    }
}
