/*
 * Looks up a portal contact by email address. run calls the inherited run and returns early if an
 * exception was set; otherwise it queues getContactByEmail with the email, params and authToken
 * and passes the ASAPContact or the error to contactCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ContactByEmailTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Sent as its own argument, separate from params.
     */
    public final String email;
    public final ZDPortalCallback.ASAPContactCallback contactCallback;

    public ContactByEmailTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mEmail, ZDPortalCallback.ASAPContactCallback mContactCallback) {
        mRepository.super(mParams, mCallback);
        email = mEmail;
        contactCallback = mContactCallback;
    }

    @Override
    public void run() {
        super.run();
        // With an exception already set, nothing is requested and contactCallback is not called
        // here.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getContactByEmail(email, params, authToken).enqueue(new ResponseCallback<ASAPContact>() {
            @Override
            public void onSuccess(ASAPContact asapContact) {
                contactCallback.onContactDownloaded(asapContact);
            }

            @Override
            public void onException(ZDPortalException exception) {
                contactCallback.onException(exception);
            }
        });
    }

}
