/*
 * Sends profile changes. After ApiRequest.run, an attached error is logged and the method returns.
 * Otherwise profileMap is turned into a JSON body by mapToJson, and updateProfileInfo is enqueued
 * with an UpdateProfileResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class UpdateProfileRequest extends DeskBaseAPIRepository.ApiRequest{
	public final ZDPortalCallback.UserDetailsCallback userDetailsCallback;
	public final HashMap profileMap;
	public final DeskBaseAPIRepository repository;
	public UpdateProfileRequest(DeskBaseAPIRepository repository, ZDPortalCallback callback, HashMap profileMap, ZDPortalCallback.UserDetailsCallback userDetailsCallback){
		// Null extras mean the query params hold only portalId; the profile fields travel only in
		// the JSON body.
		repository.super(null, callback);
		this.userDetailsCallback = userDetailsCallback;
		this.profileMap = profileMap;
		this.repository = repository;
	}
	@Override
	public void run() {
		super.run();
		if(exception != null){
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
			return;
		}
		DeskBaseAPIRepository.networkInterface.
				updateProfileInfo(repository.mapToJson(profileMap), params, authToken).enqueue(new UpdateProfileResponseHandler(this));

	}
}
