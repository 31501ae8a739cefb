/*
 * Receives a list of accounts from the portal and passes it, together with the search filter, to a
 * two-argument callback. When the request was an unfiltered mode-1 load, it also adds the list to
 * the repository's shared accounts list.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAccount;
import com.zoho.desk.asap.api.response.ASAPAccounts;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class AccountsDownloadCallback implements ZDPortalCallback.AccountsCallback {

    public final int mode;
    public final String filter;
    public final TicketsAPIRepo repository;
    public final Function2<ArrayList<ASAPAccount>, String, Unit> callback;

    public AccountsDownloadCallback(int mode, String filter, TicketsAPIRepo repository, Function2<? super ArrayList<ASAPAccount>, ? super String, Unit> callback) {
        super();
        this.mode = mode;
        this.filter = filter;
        this.repository = repository;
        this.callback = (Function2<ArrayList<ASAPAccount>, String, Unit>) callback;
    }

    @Override
    public void onAccountsDownloaded(ASAPAccounts accountsList) {
        if (accountsList != null) {
            ArrayList<ASAPAccount> accounts = accountsList.getData();
            if (accounts != null) {
                // Only mode 1 with a null, empty or whitespace-only filter appends to the cache. A
                // null response or null data skips the callback entirely.
                if(mode == 1 && (filter == null || StringsKt.isBlank(filter))) {
                    repository.accounts.addAll(accounts);
                }
                callback.invoke(accounts, filter);
            }
        }
    }

    @Override
    public void onException(ZDPortalException exception) {
        // On failure the shared list is cleared, and that same list object, now empty, is what the
        // callback receives.
        repository.accounts.clear();
        callback.invoke(repository.accounts, filter);
    }
}
