/*
 * Fetches the badges of one user. run calls the inherited run; if that left an exception, it logs
 * the error message through ZohoDeskPortalSDK.Logger and returns. Otherwise it queues
 * getUserBadges and forwards the ASAPBadges or the error to badgesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPBadges;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UserBadgesTask extends DeskBaseAPIRepository.ApiRequest {

    public final String userId;
    public final ZDPortalCallback.BadgesCallback badgesCallback;

    public UserBadgesTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mUserId, ZDPortalCallback.BadgesCallback mBadgesCallback) {
        mRepository.super(mParams, mCallback);
        userId = mUserId;
        badgesCallback = mBadgesCallback;
    }

    @Override
    public void run() {
        super.run();
        // Unlike the other tasks, this path logs before returning, but badgesCallback still gets
        // no call from this method.
        if (exception != null) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.getUserBadges(userId, params, authToken).enqueue(new ResponseCallback<ASAPBadges>() {
            @Override
            public void onSuccess(ASAPBadges asapBadges) {
                badgesCallback.onBadgesDownloaded(asapBadges);
            }

            @Override
            public void onException(ZDPortalException exception) {
                badgesCallback.onException(exception);
            }
        });
    }

}
