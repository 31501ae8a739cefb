package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.asap_tickets.databinders.ContactErrorAction;
import com.zoho.desk.asap.asap_tickets.databinders.ContactLoadedAction;

import hf.Function1;
import util.types.Unit;

public final class ContactDownloadCallback implements ZDPortalCallback.ASAPContactCallback {

    public final Function1<ASAPContact, Unit> onSuccess;
    public final Function1<ZDPortalException, Unit> onError;

    public ContactDownloadCallback(ContactLoadedAction onSuccess, ContactErrorAction onError) {
        super();
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onContactDownloaded(ASAPContact contact) {
        // A null contact is turned into a ZDPortalException with code 104 and "No data", the same
        // as the community contact callback, so onSuccess never gets null.
        if (contact == null) {
            onError.invoke(new ZDPortalException(104, "No data"));
        } else {
            onSuccess.invoke(contact);
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        onError.invoke(exception);
    }
}
