/*
 * Adapts the portal's contacts and score-board callbacks to two Kotlin functions chosen at
 * construction. Contacts reach onSuccess only as a non-empty list. Score boards, missing or empty
 * contact lists and, unless kind is 0, exceptions reach onFailure.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class ContactsScoreBoardCallback implements ZDPortalCallback.ScoreBoardCallback, ZDPortalCallback.ASAPContactsCallback {
    public final int kind;
    public final Function1 onSuccess;
    public final Function1 onFailure;

    public ContactsScoreBoardCallback(Function1 onSuccess, Function1 onFailure, int kind) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onContactsDownloaded(ASAPContacts contacts) {
        // The null check on contacts comes first, so getData() is never called on a null response;
        // a null list and an empty list both become ZDPortalException(104, "No data").
        ArrayList arrayList = contacts == null ? null : contacts.getData();
        if (arrayList != null && !arrayList.isEmpty()) {
            this.onSuccess.invoke(contacts.getData());
        } else {
            this.onFailure.invoke(new ZDPortalException(104, "No data"));
        }
    }

    @Override
    public void onScoreBoardDownloaded(ASAPScoreBoards boards) {
        this.onFailure.invoke(boards);
    }

    @Override
    public void onException(ZDPortalException exception) {
        // Kind 0 hands the exception to onSuccess, and any other kind hands it to onFailure.
        switch (this.kind) {
            case 0:
                this.onSuccess.invoke(exception);
                break;
            default:
                this.onFailure.invoke(exception);
                break;
        }
    }
}
