/*
 * Loads the users following a community category as a queued network request. run reads the
 * authToken and exception left after super.run() and sends categoryId with params through the
 * shared networkInterface. It hands an ASAPUsersList to onUsersDownloaded or the error to
 * onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CategoryFollowersRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String categoryId;
    public final ZDPortalCallback.UsersCallback categoryFollowersCallback;

    public CategoryFollowersRepository(DeskBaseAPIRepository portalRepository4, HashMap<String, String> params, ZDPortalCallback portalCallback, String categoryId, ZDPortalCallback.UsersCallback categoryFollowersCallback) {
        // Qualified superclass constructor call: portalRepository4 becomes the enclosing instance
        // of this inner ApiRequest subclass, so a null argument throws NullPointerException.
        portalRepository4.super(params, portalCallback);
        this.categoryId = categoryId;
        this.categoryFollowersCallback = categoryFollowersCallback;
    }

    @Override
    public final void run() {
        super.run();
        // A set exception skips the request entirely.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getCategoryFollowers(categoryId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        categoryFollowersCallback.onException(exception);
                    }
                    @Override
                    public final void onSuccess(Object response) {
                        ASAPUsersList communityUsers = (ASAPUsersList) response;
                        categoryFollowersCallback.onUsersDownloaded(communityUsers);
                    }
                });
    }
}
