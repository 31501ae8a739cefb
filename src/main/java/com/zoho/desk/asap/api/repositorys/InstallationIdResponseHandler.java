/*
 * Passes the installation id result to the InstallationIdCallback held by its
 * InstallationIdRequest. Success data is cast, without a type check, to a string map and given to
 * onInstallationIdDownloaded. A failure is forwarded unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class InstallationIdResponseHandler extends ResponseCallback{

    public final InstallationIdRequest request;

    public InstallationIdResponseHandler(InstallationIdRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
      HashMap<String, String> map =   (HashMap<String, String>) data;
        request.installationIdCallback.onInstallationIdDownloaded(map);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.installationIdCallback.onException(exception);
    }
}
