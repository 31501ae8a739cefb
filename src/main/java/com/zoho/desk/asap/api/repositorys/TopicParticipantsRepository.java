/*
 * Lists the participants of a community topic as a queued network request. run calls super.run(),
 * returns if that left an exception, then sends topicId, params and authToken through the shared
 * networkInterface. The result is an ASAPUsersList passed to onUsersDownloaded, the same
 * UsersCallback type used for category followers; errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopicParticipantsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.UsersCallback participantsCallback;

    public TopicParticipantsRepository(DeskBaseAPIRepository portalRepository4, HashMap<String, String> params, ZDPortalCallback portalCallback, String topicId, ZDPortalCallback.UsersCallback callback) {
        portalRepository4.super(params, portalCallback);
        this.topicId = topicId;
        this.participantsCallback = callback;
    }

    @Override
    public final void run() {
        super.run();
        // When exception is set the request is never enqueued and participantsCallback is not
        // called here.
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getTopicParticipants(topicId, params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        participantsCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        ASAPUsersList asapUsersList = (ASAPUsersList) response;
                        participantsCallback.onUsersDownloaded(asapUsersList);
                    }
                });
    }
}
