/*
 * Passes the outcome of the HCPref call to the HCPrefCallback held by its HCPrefRequest. Success
 * data is cast to HCPreferences and given to onHCPrefDownloaded. A failure is forwarded unchanged
 * to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class HCPrefResponseHandler extends ResponseCallback{

    public final HCPrefRequest request;

    public HCPrefResponseHandler(HCPrefRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        HCPreferences hcPref = (HCPreferences)data;
        request.hcPrefCallback.onHCPrefDownloaded(hcPref);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.hcPrefCallback.onException(exception);
    }
}
