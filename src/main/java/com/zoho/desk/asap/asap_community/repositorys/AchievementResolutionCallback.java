/*
 * Adapts the portal's achievement and ticket-resolution callbacks to two Kotlin functions. Either
 * downloaded object is passed straight to onSuccess, and any ZDPortalException goes to onError, so
 * one instance can serve both callback interfaces at once.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.response.TicketResolution;

import kotlin.jvm.functions.Function1;

public final class AchievementResolutionCallback implements ZDPortalCallback.GameAchievementCallback, ZDPortalCallback.TicketResolutionCallback {
    public final int kind;
    public final Function1 onError;
    public final Function1 onSuccess;

    public AchievementResolutionCallback(Function1 onError, Function1 onSuccess, int kind) {
        this.kind = kind;
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onGameAchievementDownloaded(ASAPGameAchievement achievement) {
        this.onSuccess.invoke(achievement);
    }

    @Override
    public void onResolutionDownloaded(TicketResolution ticketResolution) {
        this.onSuccess.invoke(ticketResolution);
    }

    @Override
    public void onException(ZDPortalException exception) {
        // Both branches call onError, so the value of kind does not change where an exception
        // goes.
        switch (this.kind) {
            case 0:
                this.onError.invoke(exception);
                break;
            default:
                this.onError.invoke(exception);
                break;
        }
    }
}
