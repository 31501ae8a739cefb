package com.zoho.desk.asap.asap_community.repositorys;

import android.os.RemoteException;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.KBArticlesList;

import g8.ListenerHandle;
import h8.Checks;
import hf.Function1;

import java.util.concurrent.atomic.AtomicReference;

import l9.CanceledListener;
import location.tasks.CancelClickListener;

/**
 * Serves several callback roles; what the two Object fields hold depends on the role. As a portal
 * callback both are Function1 values, and in onCanceled they are a CancelClickListener and an
 * AtomicReference holding a ListenerHandle.
 */
public final class ArticlesContactCallback implements ZDPortalCallback.ArticlesCallback, ZDPortalCallback.ASAPContactCallback, CanceledListener {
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
        // A null contact becomes a ZDPortalException with code 104 and "No data", so onSuccess
        // only ever receives a contact.
        if (asapContact != null) {
            ((Function1) this.onSuccess).invoke(asapContact);
        } else {
            ((Function1) this.onFailure).invoke(new ZDPortalException(104, "No data"));
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        // Kind 0 sends the exception to onSuccess; every other kind sends it to onFailure.
        switch (this.kind) {
            case 0:
                ((Function1) this.onSuccess).invoke(exception);
                break;
            default:
                ((Function1) this.onFailure).invoke(exception);
                break;
        }
    }

    @Override
    public void onCanceled() {
        ListenerHandle handle = ((ListenerHandle) ((AtomicReference) this.onFailure).get());
        Checks.checkNotNull(handle);
        ListenerHandle.Key key = handle.key;
        // Cancel is only requested when the handle carries a key.
        if (key != null) {
            try {
                ((CancelClickListener) this.onSuccess).cancel(key);
            } catch (RemoteException ignored) {
                // The remote side is gone; nothing is left to cancel.
            }
        }
    }
}
