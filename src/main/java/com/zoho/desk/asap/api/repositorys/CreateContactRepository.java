/*
 * Sends a JSON body to create a contact and reports the contact returned by the server to a typed
 * callback. The body and callback are fixed at construction. run() performs the base request step,
 * gives up if that step produced an exception, and otherwise enqueues createContact with the body,
 * params and the inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CreateContactRepository extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject requestBody;
    public final ZDPortalCallback.ASAPContactCallback contactCallback;

    public CreateContactRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, JsonObject requestBody, ZDPortalCallback.ASAPContactCallback contactCallback) {
        repository.super(params, callback);
        this.requestBody = requestBody;
        this.contactCallback = contactCallback;
    }

    @Override
    public final void run() {
        super.run();
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.createContact(requestBody, params, authToken).enqueue(new ResponseCallback<ASAPContact>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                contactCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ASAPContact contact) {
                // A created contact is reported through onContactDownloaded; this is the server's
                // copy, not the request body.
                contactCallback.onContactDownloaded(contact);
            }
        });
    }
}
