/*
 * Requests the followed community users list through myFollowedCommunityUsers as a queued network
 * request. No id is passed: only the inherited params and authToken go through the shared
 * networkInterface, after super.run() has run and left no exception. Errors go to onException and
 * the ASAPUsersList to onUsersDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class FollowedUsersRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.UsersCallback followedUsersCallback;

    public FollowedUsersRepository(DeskBaseAPIRepository userRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.UsersCallback callback) {
        userRepository.super(params, portalCallback);
        this.followedUsersCallback = callback;
    }

    @Override
    public final void run() {
        super.run();
        // An exception from super.run() ends run here; followedUsersCallback then gets nothing
        // from this request.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.myFollowedCommunityUsers(params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        followedUsersCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // The cast fails with ClassCastException on any other response type.
                        ASAPUsersList asapUsersList = (ASAPUsersList) response;
                        followedUsersCallback.onUsersDownloaded(asapUsersList);
                    }
                });
    }
}
