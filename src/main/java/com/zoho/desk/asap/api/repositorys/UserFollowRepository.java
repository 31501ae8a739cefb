/*
 * Follows or unfollows one community user as a queued network request. run() first calls the
 * inherited base run() and stops if that left an exception. It then picks the endpoint from the
 * follow flag and enqueues it with userId, params and authToken. Both endpoints share one response
 * handler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UserFollowRepository extends DeskBaseAPIRepository.ApiRequest {

    /**
     * true selects followUser and false selects unFollowUser, for example follow=false calls
     * unFollowUser(userId, params, authToken).
     */
    public final boolean follow;
    public final String userId;
    public final ZDPortalCallback.CommunityFollowCallback followCallback;

    public UserFollowRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, boolean follow, String userId, ZDPortalCallback.CommunityFollowCallback followCallback) {
        repository.super(params, callback);
        this.follow = follow;
        this.userId = userId;
        this.followCallback = followCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        (!follow ? DeskBaseAPIRepository.networkInterface.unFollowUser(userId, params, authToken)
                : DeskBaseAPIRepository.networkInterface.followUser(userId, params, authToken)).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                // This is reached for both follow and unfollow, so the callback must keep its own
                // record of which action it asked for.
                followCallback.onFollowSuccess();
            }

            @Override
            public final void onError(ZDPortalException exception) {
                followCallback.onException(exception);
            }
        });
    }
}
