/*
 * Posts feedback for one article. The feedback map is kept as given and converted to JSON only
 * when run queues articleFeedback. The response body is ignored, so success is reported as a bare
 * onFeedbackPosted and failures as onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ArticleFeedbackTask extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String feedbackType;
    public final HashMap feedbackMap;
    public final ZDPortalCallback.ArticleFeedbackCallback feedbackCallback;
    /**
     * Kept because mapToJson is called on this repository instance during run.
     */
    public final DeskBaseAPIRepository repository;

    public ArticleFeedbackTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mArticleId, String mFeedbackType,
                        HashMap mFeedbackMap, ZDPortalCallback.ArticleFeedbackCallback mFeedbackCallback) {
        mRepository.super(mParams, mCallback);
        repository = mRepository;
        articleId = mArticleId;
        feedbackType = mFeedbackType;
        feedbackMap = mFeedbackMap;
        feedbackCallback = mFeedbackCallback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception, for example the 403 from OAuthTokenFetchListener, skips both the
        // request and feedbackCallback.
        if (exception != null)
            return;
        // feedbackMap is converted here at run time, not at construction, so changes made to the
        // same map between construction and run are what get sent.
        DeskBaseAPIRepository.networkInterface.articleFeedback(articleId, feedbackType, repository.mapToJson(feedbackMap), params, authToken)
                .enqueue(new ResponseCallback<okhttp3.ResponseBody>() {
                    @Override
                    public void onSuccess(okhttp3.ResponseBody response) {
                        feedbackCallback.onFeedbackPosted();
                    }

                    @Override
                    public void onException(ZDPortalException exception) {
                        feedbackCallback.onException(exception);
                    }
                });
    }

}
