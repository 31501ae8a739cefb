/*
 * Reports the push register or unregister outcome to the PushRegisterCallback of its
 * PushRegisterRequest. The response body is cast but not read, and success is signalled by
 * onPushRegistered alone. A failure is forwarded unchanged.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class PushRegisterResponseHandler extends ResponseCallback{

    public final PushRegisterRequest request;

    public PushRegisterResponseHandler(PushRegisterRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        okhttp3.ResponseBody response = (okhttp3.ResponseBody)data;
        request.pushRegisterCallback.onPushRegistered();
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.pushRegisterCallback.onException(exception);
    }
}
