/*
 * Fetches the signed-in user's profile so it can be saved locally. After ApiRequest.run, an
 * attached error is logged and the method returns. Otherwise getProfileInfo is enqueued with a
 * SetUserResponseHandler, which uses the kept repository reference.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

public final class SetUserRequest extends DeskBaseAPIRepository.ApiRequest{
	public final ZDPortalCallback.SetUserCallback setUserCallback;
	public final DeskBaseAPIRepository repository;

	public SetUserRequest(DeskBaseAPIRepository repository, ZDPortalCallback callback, ZDPortalCallback.SetUserCallback setUserCallback){
		repository.super(null, callback);
		this.setUserCallback=setUserCallback;
		this.repository=repository;
	}
	@Override
	public void run() {
		super.run();
		// Added after the base run, so it is present whenever the call goes out; extras are null
		// here, so nothing overrides it.
		params.put("isAutoProvision", String.valueOf(true));
		if(exception != null) {
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
			return;
		}
			DeskBaseAPIRepository.networkInterface.
					getProfileInfo(params, authToken).enqueue(new SetUserResponseHandler(this));
			
	}
}
