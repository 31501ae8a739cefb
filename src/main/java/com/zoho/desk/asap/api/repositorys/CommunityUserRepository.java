/*
 * Fetches one community user's details by user id and hands the parsed ASAPCommunityUser to the
 * user callback. run does the base setup first and stops if that set an exception; otherwise it
 * enqueues getUserDetails and routes errors to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityUserRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String userId;
    public final ZDPortalCallback.CommunityUserCallback callback;

    public CommunityUserRepository(DeskBaseAPIRepository portalRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, String userId, ZDPortalCallback.CommunityUserCallback callback) {
        // The repository instance is the enclosing instance that the inner ApiRequest superclass
        // needs.
        portalRepository.super(params, portalCallback);
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // Because Retrofit's enqueue is asynchronous, run returns before onError or onSuccess
        // fires.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getUserDetails(userId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to ASAPCommunityUser; a response of another type would
                // throw ClassCastException before the callback is reached.
                ASAPCommunityUser user = (ASAPCommunityUser) response;
                callback.onUserDownloaded(user);
            }
        });
    }
}
