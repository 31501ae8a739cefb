/*
 * Fetches statistics for one user. run calls the inherited run and returns if an exception was
 * set; otherwise it queues getUserStatistics with userId, params and authToken and passes the
 * ASAPUserStatistics or the error to statisticsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUserStatistics;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UserStatisticsTask extends DeskBaseAPIRepository.ApiRequest {

    public final String userId;
    public final ZDPortalCallback.UserStatisticsCallback statisticsCallback;

    public UserStatisticsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mUserId,
                       ZDPortalCallback.UserStatisticsCallback mStatisticsCallback) {
        mRepository.super(mParams, mCallback);
        userId = mUserId;
        statisticsCallback = mStatisticsCallback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception, such as the 403 stored by OAuthTokenFetchListener, ends the task
        // silently here, with no request and no statisticsCallback call.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.getUserStatistics(userId, params, authToken).enqueue(new ResponseCallback<ASAPUserStatistics>() {
            @Override
            public void onSuccess(ASAPUserStatistics asapUserStatistics) {
                statisticsCallback.onUserStatisticsDownloaded(asapUserStatistics);
            }

            @Override
            public void onException(ZDPortalException exception) {
                statisticsCallback.onException(exception);
            }
        });
    }

}
