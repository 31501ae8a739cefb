package com.zoho.desk.asap.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sits on the portal API client (not on the config client): a request that went with an OAuth
 * token and came back 401 had its token refused, which is logged; the response goes on to the
 * request's callback as an error.
 */
public class DeskClientInterceptor implements Interceptor {
    private final Context context;

    public DeskClientInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401 && chain.request().header("Authorization") != null) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("OAuth token refused for " + chain.request().url()
                    + " (" + context.getPackageName() + ")");
        }
        return response;
    }
}
