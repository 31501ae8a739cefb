/*
 * Trades an existing access token for a native mobile token on a background thread. It posts the
 * client credentials, redirect URI and scopes to the portal's native token endpoint, with the
 * access token as a Bearer header. AuthManager.handleTokenResponse then processes the reply, and
 * failures go to the static tokenListener.
 */
package auth.oauth;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * An AsyncTask to fetch a native token in a background thread.
 */
public final class NativeTokenTask extends AsyncTask<String, Void, Void> {

    public final AuthManager authConfig;
    public final String accessToken;

    public NativeTokenTask(AuthManager authConfig, String accessToken) {
        this.authConfig = authConfig;
        this.accessToken = accessToken;
    }

    @Override
    public final Void doInBackground(String... params) {
        AuthManager authConfig = this.authConfig;
        try {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("authorization", "Bearer " + accessToken);
            final String body = "grant_type=native_mobile_token&client_id=" + authConfig.clientId + "&redirect_uri=" + authConfig.redirectUri + "&client_secret=" + authConfig.clientSecret + "&scope=" + authConfig.scopes;
            Context context = authConfig.context;
            AuthManager.getInstance(context);
            final String urlString = AuthManager.getInstance(context).accountsUrl + "/accounts/op/" + AuthManager.getPortalId() + "/oauth/v2/native/token";
            HttpRequester.HttpResponse responseBody = HttpRequester.post(urlString, headers, body, true);

            // The response is handled on the background thread, unlike AuthCodeExchangeTask, which
            // hands its response over in onPostExecute.
            AuthManager.handleTokenResponse(authConfig, responseBody, AuthManager.tokenListener);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            // Any exception is mapped to an error code from its message; with no listener
            // registered, the failure is only printed.
            final TokenListener listener = AuthManager.tokenListener;
            if (listener != null) {
                listener.onTokenFetchFailed(IAMErrorUtil.getErrorCode(e.getMessage()));
            }
        }
        return null;
    }
}
