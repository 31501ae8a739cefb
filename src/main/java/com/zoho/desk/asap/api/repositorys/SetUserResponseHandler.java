/*
 * Completes the set-user flow for a SetUserRequest. A response with user details is saved into
 * prefUtil before onUserSetSuccess fires.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.DeskUserProfileWrapper;
import com.zoho.desk.asap.api.util.ResponseCallback;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

public final class SetUserResponseHandler extends ResponseCallback{

    public final SetUserRequest request;

    public SetUserResponseHandler(SetUserRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        DeskUserProfileWrapper deskUserProfileWrapper = (DeskUserProfileWrapper)data;
        // Missing user details count as failure even though the call succeeded. The response's
        // message becomes the exception and is logged, the callback gets onException, and only
        // then is the user removed through ZohoDeskAPIImpl.
        if(deskUserProfileWrapper.getUserDetails() != null){
            request.repository.prefUtil.setUserPref(deskUserProfileWrapper.getUserDetails());
            request.setUserCallback.onUserSetSuccess();
        }else{
            ZDPortalException exp = new ZDPortalException(deskUserProfileWrapper.getMessage());
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Invalid user " + deskUserProfileWrapper.getMessage());
            request.setUserCallback.onException(exp);
            ZohoDeskAPIImpl.getInstance(request.repository.context).removeUser();
        }
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        // Transport or server failures are logged and forwarded, and the stored user is left in
        // place.
        ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getMessage());
        request.setUserCallback.onException(exception);
    }
}
