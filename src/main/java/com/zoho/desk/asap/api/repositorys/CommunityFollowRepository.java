/*
 * Follows or unfollows a community category and reports the outcome to a follow callback. The
 * constructor only stores the inputs. run lets the base request do its setup first, then picks one
 * of two network calls by the follow flag and enqueues it. A failure goes to onException, and any
 * success goes to onFollowSuccess with no data.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityFollowRepository extends DeskBaseAPIRepository.ApiRequest {
    public final boolean follow;
    public final String categoryId;
    public final ZDPortalCallback.CommunityFollowCallback callback;

    public CommunityFollowRepository(DeskBaseAPIRepository communityRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, boolean follow, String categoryId, ZDPortalCallback.CommunityFollowCallback callback) {
        // ApiRequest is an inner class of DeskBaseAPIRepository, so the enclosing repository
        // instance has to be named in the superclass constructor call.
        communityRepository.super(params, portalCallback);
        this.follow = follow;
        this.categoryId = categoryId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // If the base setup left an exception, run returns before any call is built, and this
        // callback is not invoked from here.
        if (exception != null) return;
        retrofit2.Call<okhttp3.ResponseBody> call;
        // false sends unFollowCategory and true sends followCategory; both return a Call of
        // ResponseBody, so a single enqueue serves either branch.
        if (!follow) {
            call = DeskBaseAPIRepository.networkInterface.unFollowCategory(categoryId, params, authToken);
        } else {
            call = DeskBaseAPIRepository.networkInterface.followCategory(categoryId, params, authToken);
        }
        call.enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The body is never read, so any successful response counts as a completed follow
                // change.
                okhttp3.ResponseBody body = (okhttp3.ResponseBody) response;
                callback.onFollowSuccess();
            }
        });
    }
}
