/*
 * Deletes a community topic as a queued network request. run sends topicId, params and authToken
 * through the shared networkInterface once super.run() has left no exception. The response body is
 * ignored: success only triggers onTopicDeleted with no arguments, while errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class DeleteTopicRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.CommunityDeleteTopicCallback deleteTopicCallback;

    public DeleteTopicRepository(DeskBaseAPIRepository portalRepository4, HashMap<String, String> params, ZDPortalCallback portalCallback, String topicId, ZDPortalCallback.CommunityDeleteTopicCallback deleteTopicCallback) {
        portalRepository4.super(params, portalCallback);
        this.topicId = topicId;
        this.deleteTopicCallback = deleteTopicCallback;
    }

    @Override
    public final void run() {
        super.run();
        // Stops before deleting if super.run() left an exception.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.deleteTopic(topicId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        deleteTopicCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // No cast here, so any response value, including null, counts as a
                        // successful delete.
                        deleteTopicCallback.onTopicDeleted();
                    }
                });
    }
}
