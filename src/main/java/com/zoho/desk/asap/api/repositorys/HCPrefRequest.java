/*
 * Fetches HCPref data. After ApiRequest.run has built the params, an attached error is logged and
 * the method returns. Otherwise getHCPref is enqueued with the HC id stored in preferences and an
 * HCPrefResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class HCPrefRequest extends DeskBaseAPIRepository.ApiRequest{
    public final ZDPortalCallback.HCPrefCallback hcPrefCallback;
    /**
     * Kept so run can reach prefUtil; this top-level subclass cannot refer to the enclosing
     * instance by name.
     */
    public final DeskBaseAPIRepository repository;
    public HCPrefRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback, ZDPortalCallback.HCPrefCallback hcPrefCallback){
        repository.super(extraParams, callback);
        this.hcPrefCallback=hcPrefCallback;
        this.repository=repository;
    }
    @Override
    public void run() {
        super.run();
        if(exception != null){
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.
                getHCPref(repository.prefUtil.getHCId(),params, authToken).
                enqueue(new HCPrefResponseHandler(this));
    }
}
