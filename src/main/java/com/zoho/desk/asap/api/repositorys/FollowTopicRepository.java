/*
 * Follows or unfollows one community topic, chosen by a boolean fixed at construction, and signals
 * completion to a typed callback. run() performs the base request step and exits if that step left
 * an exception. It then enqueues one of two endpoints, and both share the same ResponseCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;

public final class FollowTopicRepository extends DeskBaseAPIRepository.ApiRequest {

    public final boolean follow;
    public final String topicId;

    public final ZDPortalCallback.CommunityFollowCallback followCallback;

    public FollowTopicRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, boolean follow, String topicId, ZDPortalCallback.CommunityFollowCallback followCallback) {
        repository.super(params, callback);
        this.follow = follow;
        this.topicId = topicId;
        this.followCallback = followCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        (!follow ? DeskBaseAPIRepository.networkInterface.unFollowTopic(topicId, params, authToken)
                : DeskBaseAPIRepository.networkInterface.followTopic(topicId, params, authToken)).enqueue(new ResponseCallback<ResponseBody>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                followCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                // onFollowSuccess fires for both follow and unfollow, so a caller that needs to
                // know which one ran must keep that value itself.
                followCallback.onFollowSuccess();
            }
        });
    }
}
