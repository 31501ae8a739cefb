/*
 * Searches contacts and hands the resulting ASAPContacts to a contacts callback. run does the base
 * setup, stops if that left an exception, and otherwise enqueues searchContactsByAccount with the
 * params and the auth token. Failures are routed to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class SearchContactsRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.ASAPContactsCallback callback;

    public SearchContactsRepository(DeskBaseAPIRepository contactsRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.ASAPContactsCallback callback) {
        // The repository instance becomes the enclosing instance required by the inner ApiRequest
        // superclass.
        contactsRepository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // The search takes no explicit arguments here, so its criteria have to be supplied in
        // params.
        DeskBaseAPIRepository.networkInterface.searchContactsByAccount(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to ASAPContacts and handed to onContactsDownloaded as is.
                ASAPContacts contacts = (ASAPContacts) response;
                callback.onContactsDownloaded(contacts);
            }
        });
    }
}
