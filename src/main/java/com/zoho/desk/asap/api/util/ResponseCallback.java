package com.zoho.desk.asap.api.util;

import com.google.gson.stream.MalformedJsonException;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Retrofit callback every request class hands its call to: a body goes to onSuccess, anything
 * else to one ZDPortalException. Request classes name the failure method onError, onFailure or
 * onException; each falls through to the next, so whichever one a subclass overrides is called.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T data);

    public void onError(ZDPortalException exception) {
        onFailure(exception);
    }

    public void onFailure(ZDPortalException exception) {
        onException(exception);
    }

    public void onException(ZDPortalException exception) {
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            String message = response.message();
            try {
                if (response.errorBody() != null) {
                    message = response.errorBody().string();
                }
            } catch (IOException e) {
                // the status message stays
            }
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Request failed " + response.code() + " " + message);
            onError(new ZDPortalException(response.code(), message));
        } else if (response.body() == null) {
            onError(new ZDPortalException(104, "No data"));
        } else {
            onSuccess(response.body());
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        ZohoDeskPortalSDK.Logger.checkAndLogMessage("Request failed " + t);
        if (t instanceof IOException && !(t instanceof MalformedJsonException)) {
            onError(new ZDPortalException(101, "No Network connection"));
        } else {
            // what the converter throws on a body that isn't the JSON expected
            onError(new ZDPortalException(103, "Parse Exception"));
        }
    }
}
