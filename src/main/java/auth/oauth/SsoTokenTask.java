/*
 * Performs single sign-on login for a portal. It reports the start to the listener, then posts a
 * user or JWT token with the client credentials to the mobile remote auth endpoint and stores the
 * returned tokens. It then reports either an error code or the new access token on the main
 * thread. The errorCode field carries a failure from doInBackground to onPostExecute.
 */
package auth.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.zoho.accounts.clientframework.IAMErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask to perform SSO login in a background thread.
 */
public final class SsoTokenTask extends AsyncTask<Void, Void, String> {
    public final String portalId;
    public final boolean isJwt;
    
    public final AuthManager authConfig;
    public final TokenListener listener;
    public final String userToken;
    /**
     * Stays null on success; it is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background step finishes.
     */
    private IAMErrorCodes errorCode;

    public SsoTokenTask(AuthManager authConfig, TokenListener listener, String userToken, String portalId, boolean isJwt) {
        this.authConfig = authConfig;
        this.listener = listener;
        this.userToken = userToken;
        this.portalId = portalId;
        this.isJwt = isJwt;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // listener is dereferenced without a null check here and in onPostExecute, so it must be
        // non-null.
        listener.onTokenFetchInitiated();
    }

    @Override
    public final String doInBackground(Void... voids) {
        TokenListener listener = this.listener;
        AuthManager authConfig = this.authConfig;
        final Context context = authConfig.context;
        AuthManager instance = AuthManager.getInstance(context);
        // isJwt picks the parameter name; for example, isJwt true with userToken abc appends
        // &jwt_token=abc after the client secret.
        final StringBuilder urlBuilder = new StringBuilder("&").append(isJwt ? "jwt_token" : "user_token").append("=").append(userToken);
        final String url = "/accounts/op/" + portalId + "/oauth/v2/mobile/remote/auth?scope=" + AuthManager.instance.scopes + "&client_id=" + AuthManager.getClientId() + "&grant_type=client_mobile_sso&client_secret=" + IAMErrorUtil.encode(instance.clientSecret) + urlBuilder.toString();
        final String fullUrl = AuthManager.getInstance(context).accountsUrl + url;
        // All parameters travel in the query string; the request body is null.
        final HttpRequester.HttpResponse response = HttpRequester.post(fullUrl, null, null, true);
        String accessToken = null;
        try {
            final JSONObject responseJson = new JSONObject(response.body);
            if (responseJson.has("access_token") && responseJson.has("refresh_token")) {
                // expires_in is added to the current time in milliseconds to give an absolute
                // expiry, e.g. 3600000 at time 1000 gives 3601000.
                final Long currentTimeMillis = responseJson.getLong("expires_in") + System.currentTimeMillis();
                responseJson.put("expires_in", currentTimeMillis);
                responseJson.put("scopes", AuthManager.instance.scopes);
                accessToken = responseJson.getString("access_token");
                authConfig.savePortalUser(AuthManager.getClientId(), IAMErrorUtil.encode(authConfig.clientSecret));
                authConfig.insertToken(responseJson.getString("access_token"), responseJson.getString("refresh_token"), currentTimeMillis, responseJson.getString("token_type"));
            }
            else if (responseJson.has("error")) {
                errorCode = IAMErrorUtil.getErrorCode(responseJson.getString("error"));
            }
            else {
                // A JSON reply with neither both tokens nor an error field counts as a general
                // error. A non-JSON body reaches general_error through the JSONException branch,
                // and any other exception becomes NETWORK_ERROR.
                errorCode = IAMErrorCodes.general_error;
            }
        }
        catch (JSONException ex) {
            errorCode = IAMErrorCodes.general_error;
        }
        catch (Exception ex) {
            errorCode = IAMErrorCodes.NETWORK_ERROR;
        }
        return accessToken;
    }

    @Override
    public final void onPostExecute(String accessToken) {
        super.onPostExecute(accessToken);
        if (errorCode != null) {
            listener.onTokenFetchFailed(errorCode);
        }
        if (accessToken != null) {
            // The listener gets -1 as expiry rather than the absolute time that was stored.
            final TokenResult tokenResult = new TokenResult(accessToken, -1L);
            listener.onTokenFetchComplete(tokenResult);
        }
    }
}
