/*
 * Adapts the portal's single-contact callback to two Kotlin functions: one for a contact and one
 * for a ZDPortalException.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContactDownloadCallback implements ZDPortalCallback.ASAPContactCallback {

    public final Function1<ASAPContact, Unit> onSuccess;
    public final Function1<ZDPortalException, Unit> onError;

    @SuppressWarnings("unchecked")
    public ContactDownloadCallback(Function1<? super ASAPContact, Unit> onSuccess, Function1<? super ZDPortalException, Unit> onError) {
        super();
        this.onSuccess = (Function1<ASAPContact, Unit>) onSuccess;
        this.onError = (Function1<ZDPortalException, Unit>) onError;
    }

    @Override
    public void onContactDownloaded(ASAPContact contact) {
        // A null contact is reported as ZDPortalException(104, "No data"), so onError handles both
        // missing data and request failures and onSuccess never sees null.
        if (contact == null) {
            onError.invoke(new ZDPortalException(104, "No data"));
        } else {
            onSuccess.invoke(contact);
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        // Exceptions from the portal are forwarded unchanged.
        onError.invoke(exception);
    }
}
