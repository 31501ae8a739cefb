/*
 * Registers or unregisters the device for push, depending on shouldRegister. After ApiRequest.run,
 * an attached error is logged and the method returns. Otherwise both calls get the params plus the
 * full authToken, and a PushRegisterResponseHandler reports the outcome.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class PushRegisterRequest extends DeskBaseAPIRepository.ApiRequest{
	public final ZDPortalCallback.PushRegisterCallback pushRegisterCallback;

	public final boolean shouldRegister;
	public PushRegisterRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback, boolean shouldRegister, ZDPortalCallback.PushRegisterCallback pushRegisterCallback){
		repository.super(extraParams, callback);
		this.shouldRegister=shouldRegister;
		this.pushRegisterCallback=pushRegisterCallback;
	}
	@Override
	public void run() {
		super.run();
		if(exception != null){
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
			return;
		}
		// The push endpoints take the bare token, without the header prefix.
		String authToken =
				this.authToken.replace("Zoho-oauthtoken ", "");
		params.put("authtoken", authToken);
		retrofit2.Call<okhttp3.ResponseBody> callObject;
		// Register passes true and unregister passes false as the second argument.
		if(shouldRegister){
			callObject = DeskBaseAPIRepository.networkInterface.
					register(params, true, this.authToken);
		}else{
			callObject = DeskBaseAPIRepository.networkInterface.unregister(params, false, this.authToken);
		}

		callObject.enqueue(new PushRegisterResponseHandler(this));

	}
}
