/*
 * Fetches the signed-in user's profile details. After ApiRequest.run, an attached error is logged
 * and the method returns. Otherwise getProfileDetails is enqueued with a
 * UserDetailsResponseHandler; params hold only portalId.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

public final class UserDetailsRequest extends DeskBaseAPIRepository.ApiRequest{
	public final ZDPortalCallback.UserDetailsCallback userDetailsCallback;
	public UserDetailsRequest(DeskBaseAPIRepository repository, ZDPortalCallback callback, ZDPortalCallback.UserDetailsCallback userDetailsCallback){
		repository.super(null, callback);
		this.userDetailsCallback=userDetailsCallback;
	}
	@Override
	public void run() {
		super.run();
		if(exception != null){
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
			return;
		}

		DeskBaseAPIRepository.networkInterface.
				getProfileDetails(params, authToken).enqueue(new UserDetailsResponseHandler(this));

	}
}
