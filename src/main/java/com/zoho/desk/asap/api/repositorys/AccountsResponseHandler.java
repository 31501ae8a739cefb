/*
 * Passes the outcome of the accounts call to the AccountsCallback held by its AccountsRequest.
 * Success data is cast to ASAPAccounts and handed to onAccountsDownloaded. A failure's
 * ZDPortalException is forwarded unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAccounts;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class AccountsResponseHandler extends ResponseCallback{

    public final AccountsRequest request;

    public AccountsResponseHandler(AccountsRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        ASAPAccounts asapAccounts = (ASAPAccounts)data;
        request.accountsCallback.onAccountsDownloaded(asapAccounts);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.accountsCallback.onException(exception);
    }
}
