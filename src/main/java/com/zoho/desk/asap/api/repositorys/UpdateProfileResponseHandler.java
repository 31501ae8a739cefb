/*
 * Passes the profile update result to the UserDetailsCallback of its UpdateProfileRequest. Success
 * data is cast to DeskUserProfile and given to onUserDetailsSuccess. A failure is forwarded
 * unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class UpdateProfileResponseHandler extends ResponseCallback{

    public final UpdateProfileRequest request;
    public UpdateProfileResponseHandler(UpdateProfileRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        DeskUserProfile deskUserProfile = (DeskUserProfile)data;
        request.userDetailsCallback.onUserDetailsSuccess(deskUserProfile);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.userDetailsCallback.onException(exception);
    }
}
