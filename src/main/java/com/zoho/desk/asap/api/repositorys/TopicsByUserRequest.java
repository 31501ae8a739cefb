/*
 * Fetches the community topics listed for userId. After the inherited run leaves no exception, it
 * queues getTopicsListByUser with params and the auth token, and gives the DeskTopicsList or the
 * failure to topicsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopicsByUserRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String userId;
    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public TopicsByUserRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String userId, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        // userId is kept as given and used only as the first argument of the network call.
        repository.super(params, callback);
        this.userId = userId;
        this.topicsCallback = topicsCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTopicsListByUser(userId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onError(ZDPortalException zdPortalException) {
                topicsCallback.onException(zdPortalException);
            }

            @Override
            public final void onSuccess(Object obj) {
                // This is an unchecked cast; a payload that is not a DeskTopicsList throws
                // ClassCastException rather than reaching onException.
                DeskTopicsList topicsList = (DeskTopicsList) obj;
                topicsCallback.onCommunityTopicsDownloaded(topicsList);
            }
        });
    }
}
