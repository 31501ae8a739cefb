/*
 * Fetches layout rules as a queued network request. run calls super.run() first, returns if it
 * left an exception, and otherwise sends the inherited params and authToken through the shared
 * networkInterface. The error path calls onException; the success path casts the response to
 * LayoutRulesList and hands it to onLayoutRulesDownloaded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.LayoutRulesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class LayoutRulesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.LayoutRulesCallback layoutRulesCallback;

    public LayoutRulesRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback deskCallback, ZDPortalCallback.LayoutRulesCallback layoutRulesCallback) {
        deskRepository.super(params, deskCallback);
        // Neither handler checks this for null, so a null callback throws NullPointerException
        // when the call completes.
        this.layoutRulesCallback = layoutRulesCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) return;
        DeskBaseAPIRepository.networkInterface.getLayoutRules(params, authToken)
                .enqueue(new ResponseCallback() {
                    @Override
                    public final void onError(ZDPortalException exception) {
                        layoutRulesCallback.onException(exception);
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        LayoutRulesList layoutRules = (LayoutRulesList) response;
                        layoutRulesCallback.onLayoutRulesDownloaded(layoutRules);
                    }
                });
    }
}
