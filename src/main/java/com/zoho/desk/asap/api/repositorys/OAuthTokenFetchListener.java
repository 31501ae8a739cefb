package com.zoho.desk.asap.api.repositorys;

import android.text.TextUtils;

import auth.oauth.TokenListener;
import auth.oauth.TokenResult;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.net.HttpURLConnection;

/**
 * Resumes a pending ApiRequest after a token fetch by calling its run() again.
 */
public final class OAuthTokenFetchListener implements TokenListener {

    public final DeskBaseAPIRepository.ApiRequest repository;
    public final boolean authRequired;
    public final String requestUrl;

    public OAuthTokenFetchListener(DeskBaseAPIRepository.ApiRequest repository, boolean authRequired, String requestUrl) {

        this.repository = repository;
        this.authRequired = authRequired;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onTokenFetchInitiated() {
    }

    @Override
    public void onTokenFetchComplete(TokenResult tokenResult) {

        if (tokenResult != null) {
            String accessToken = tokenResult.token;
            // A null result or an empty token is handled below like a failed fetch, so the
            // request still runs and its callbacks fire.
            if (!TextUtils.isEmpty(accessToken)) {
                // For the token "abc" the header value is "Zoho-oauthtoken abc".
                String token = "Zoho-oauthtoken " + accessToken;
                repository.authToken = token;
                repository.run();
                return;
            }
        }
        if (authRequired) {
            repository.exception = new ZDPortalException(HttpURLConnection.HTTP_FORBIDDEN, "Un Authenticated");
        }
        repository.portalId = requestUrl;
        repository.run();
    }

    @Override
    public void onTokenFetchFailed(IAMErrorCodes errorCodes) {

        // The request still runs without a token; when auth is required it carries a 403 error instead.
        if (authRequired) {
            repository.exception = new ZDPortalException(HttpURLConnection.HTTP_FORBIDDEN, "Un Authenticated");

        }
        // portalId is set to requestUrl before the rerun so that run() sees it.
        repository.portalId = requestUrl;
        ZohoDeskPortalSDK.Logger.checkAndLogMessage(errorCodes.getDescription());
        // The request runs on failure too; tasks return early if exception was set above.
        repository.run();

    }

}
