/*
 * Routes portal results for article lists and single contacts to one of two stored objects, which
 * are cast to Function1 at each call. A downloaded article list is passed to onFailure and a
 * contact to onSuccess, while kind decides which of the two receives an exception.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.KBArticlesList;

import kotlin.jvm.functions.Function1;


/**
 * Serves several callback roles; what the two Object fields hold depends on the role. As a portal
 * callback both are Function1 values (its cancel role is location.tasks.CancelCallback).
 */
public final class ArticlesContactCallback implements ZDPortalCallback.ArticlesCallback, ZDPortalCallback.ASAPContactCallback {
    public final int kind;
    public final Object onSuccess;
    public final Object onFailure;

    public ArticlesContactCallback(int kind, Object onSuccess, Object onFailure) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onArticlesDownloaded(KBArticlesList kbArticlesList) {
        ((Function1) this.onFailure).invoke(kbArticlesList);
    }

    @Override
    public void onContactDownloaded(ASAPContact asapContact) {
        // A null contact is turned into a ZDPortalException with code 104 and message "No data",
        // so onFailure receives an exception instead of a null.
        if (asapContact != null) {
            ((Function1) this.onSuccess).invoke(asapContact);
        } else {
            ((Function1) this.onFailure).invoke(new ZDPortalException(104, "No data"));
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        // With kind 0 the exception goes to onSuccess; every other kind sends it to onFailure.
        switch (this.kind) {
            case 0:
                ((Function1) this.onSuccess).invoke(exception);
                break;
            default:
                ((Function1) this.onFailure).invoke(exception);
                break;
        }
    }
}
