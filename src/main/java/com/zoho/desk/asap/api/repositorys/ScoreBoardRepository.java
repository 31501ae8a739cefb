/*
 * Downloads the score boards for a portal id and passes them to a typed callback. run() performs
 * the base request step. If that step left an exception, its message is logged before the call is
 * abandoned, rather than the plain early return the other requests use. Otherwise getScoreBoard is
 * enqueued with the portal id, params and the inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ScoreBoardRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String portalId3;
    public final ZDPortalCallback.ScoreBoardCallback scoreBoardCallback;

    public ScoreBoardRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String portalId, ZDPortalCallback.ScoreBoardCallback scoreBoardCallback) {
        repository.super(params, callback);
        this.portalId3 = portalId;
        this.scoreBoardCallback = scoreBoardCallback;
    }

    @Override
    public final void run() {
        super.run();
        // scoreBoardCallback is not told about this failure; the message goes only to the SDK
        // logger.
        if(exception != null) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.getScoreBoard(portalId3, params, authToken).enqueue(new ResponseCallback<ASAPScoreBoards>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                scoreBoardCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ASAPScoreBoards asapScoreBoards) {
                scoreBoardCallback.onScoreBoardDownloaded(asapScoreBoards);
            }
        });
    }
}
