/*
 * Casts a vote on one community topic as a queued network request. run() calls the inherited base
 * run() and returns if that left an exception. Otherwise it enqueues voteTopic with topicId, the
 * stored params and authToken. The response body is ignored on success: the callback only receives
 * onTopicVoted(). Errors reach onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TopicVoteRepository extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Sent as the first argument of voteTopic, ahead of params and the token.
     */
    public final String topicId;
    public final ZDPortalCallback.CommunityVoteTopicCallback voteCallback;

    public TopicVoteRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, String topicId, ZDPortalCallback.CommunityVoteTopicCallback voteCallback) {
        repository.super(params, callback);
        this.topicId = topicId;
        this.voteCallback = voteCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.voteTopic(topicId, params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                // Nothing from the response is read, so the caller learns only that the call
                // succeeded.
                voteCallback.onTopicVoted();
            }

            @Override
            public final void onError(ZDPortalException exception) {
                voteCallback.onException(exception);
            }
        });
    }
}
