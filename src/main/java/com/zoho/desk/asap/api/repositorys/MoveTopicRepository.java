/*
 * Moves a community topic to another category as a queued network request. run builds a fresh JSON
 * body holding only categoryId and sends it with topicId, params and authToken through the shared
 * networkInterface. Success calls onTopicMoved with no arguments and ignores the response; errors
 * go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class MoveTopicRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String categoryId;
    public final String topicId;
    public final ZDPortalCallback.CommunityMoveTopicCallback moveTopicCallback;

    public MoveTopicRepository(DeskBaseAPIRepository portalRepository4, HashMap<String, String> params, ZDPortalCallback portalCallback, String categoryId, String topicId, ZDPortalCallback.CommunityMoveTopicCallback moveTopicCallback) {
        portalRepository4.super(params, portalCallback);
        this.categoryId = categoryId;
        this.topicId = topicId;
        this.moveTopicCallback = moveTopicCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;

        // The body is built only after the exception check and anew on each run; Gson's
        // addProperty stores a null categoryId as JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("categoryId", categoryId);
        DeskBaseAPIRepository.networkInterface.moveTopic(topicId, jsonObject, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        moveTopicCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        moveTopicCallback.onTopicMoved();
                    }
                });
    }
}
