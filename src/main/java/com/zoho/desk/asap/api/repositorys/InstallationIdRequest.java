/*
 * Fetches the installation id for the signed-in user. After ApiRequest.run, an attached error is
 * logged and the method returns. Otherwise getInsId is enqueued with an
 * InstallationIdResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

public final class InstallationIdRequest extends DeskBaseAPIRepository.ApiRequest{
	public final ZDPortalCallback.InstallationIdCallback installationIdCallback;
	public InstallationIdRequest(DeskBaseAPIRepository repository, ZDPortalCallback callback, ZDPortalCallback.InstallationIdCallback installationIdCallback){
		// Null extras are skipped by checkAndAddParams, so params holds only portalId.
		repository.super(null, callback);
		this.installationIdCallback=installationIdCallback;
	}
	@Override
	public void run() {
		super.run();
		if(exception != null){
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
			return;
		}
			DeskBaseAPIRepository.networkInterface.
					getInsId(params, authToken).enqueue(new InstallationIdResponseHandler(this));
			
	}
}
