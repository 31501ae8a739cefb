/*
 * Fetches the community preferences as one queued network request. run() lets the inherited base
 * run() prepare the request and returns without any network call if that left an exception.
 * Otherwise it enqueues getCommunityPreferences with the stored params and the inherited
 * authToken. A success is cast to CommunityPreference and handed to the preference callback, and
 * an error goes to its onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityPreference;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class CommunityPreferenceRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityPreferenceCallback preferenceCallback;

    public CommunityPreferenceRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.CommunityPreferenceCallback preferenceCallback) {
        repository.super(params, callback);
        this.preferenceCallback = preferenceCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getCommunityPreferences(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                // The cast assumes the network layer decoded this endpoint into a
                // CommunityPreference; any other object type throws ClassCastException inside
                // onSuccess.
                CommunityPreference communityPreference = (CommunityPreference) response;
                preferenceCallback.onCommunityPreferenceDownloaded(communityPreference);
            }

            @Override
            public final void onError(ZDPortalException exception) {
                preferenceCallback.onException(exception);
            }
        });
    }
}
