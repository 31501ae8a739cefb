/*
 * Downloads the top contributors list via getTopContributors with params and the auth token, once
 * the inherited run records no exception. The ASAPUsersList or the failure goes to usersCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopContributorsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.UsersCallback usersCallback;

    public TopContributorsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.UsersCallback usersCallback) {
        // Beyond the base arguments only usersCallback is kept, so params alone shapes the query.
        repository.super(params, callback);
        this.usersCallback = usersCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            // An exception from the inherited run ends here without a network call or any
            // callback.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTopContributors(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                usersCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // This is an unchecked cast of the success payload; another type throws
                // ClassCastException.
                ASAPUsersList usersList = (ASAPUsersList) obj;
                usersCallback.onUsersDownloaded(usersList);
            }
        });
    }
}
