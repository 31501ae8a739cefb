/*
 * Looks up contacts through getContactsByIds, passing only params and the auth token. After the
 * inherited run leaves no exception, the ASAPContacts result or the failure goes to
 * contactsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ContactsByIdsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ASAPContactsCallback contactsCallback;

    /**
     * The request keeps no fields beyond the callback, so everything the lookup needs is passed in
     * params and forwarded unchanged.
     */
    public ContactsByIdsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.ASAPContactsCallback contactsCallback) {
        repository.super(params, callback);
        this.contactsCallback = contactsCallback;
    }

    @Override
    public final void run() {
        super.run();
        // An exception left by super.run() skips the network call and reports nothing to
        // contactsCallback.
        if (exception != null) {
            return;
        }

        DeskBaseAPIRepository.networkInterface.getContactsByIds(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                contactsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                ASAPContacts contacts = (ASAPContacts) obj;
                contactsCallback.onContactsDownloaded(contacts);
            }
        });
    }
}
