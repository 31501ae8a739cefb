/*
 * Fetches game achievements for a user. After the inherited run, a recorded exception is logged
 * and ends the request. Otherwise getUserGameAchievements is queued for userId with params and the
 * auth token, and the ASAPGameAchievement or the failure goes to achievementsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class UserGameAchievementsRequest extends DeskBaseAPIRepository.ApiRequest {


    public final String userId;
    public final ZDPortalCallback.GameAchievementCallback achievementsCallback;

    public UserGameAchievementsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String userId, ZDPortalCallback.GameAchievementCallback achievementsCallback) {
        repository.super(params, callback);
        this.userId = userId;
        this.achievementsCallback = achievementsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            // Unlike the sibling requests, this early exit hands the error message to the SDK
            // logger's checkAndLogMessage, though achievementsCallback still receives nothing.
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.getUserGameAchievements(userId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                achievementsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // This is an unchecked cast; a payload of another type throws ClassCastException
                // instead of going to onException.
                ASAPGameAchievement gameAchievement = (ASAPGameAchievement) obj;
                achievementsCallback.onGameAchievementDownloaded(gameAchievement);
            }
        });
    }
}
