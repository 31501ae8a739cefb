/*
 * Exchanges an OAuth authorization code for tokens on a background thread. doInBackground posts a
 * form body with the client credentials, redirect URI and code to the portal's token URL.
 * onPostExecute then hands the response to AuthManager.handleTokenResponse on the main thread,
 * which is given the shared static tokenListener.
 */
package auth.oauth;

import android.os.AsyncTask;

public final class AuthCodeExchangeTask extends AsyncTask<String, Void, HttpRequester.HttpResponse> {
    public final AuthManager authConfig;
    public final String authCode;
    public final String clientId;
    public final String clientSecret;
    public final String redirectUri;
    public final String portalId;

    public AuthCodeExchangeTask(AuthManager authConfig, String clientId, String redirectUri, String clientSecret, String authCode, String portalId) {
        this.authConfig = authConfig;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.clientSecret = clientSecret;
        this.authCode = authCode;
        this.portalId = portalId;
    }

    @Override // android.os.AsyncTask
    public final HttpRequester.HttpResponse doInBackground(String... params) {
        // The execute() arguments are ignored; every form value comes from the constructor fields
        // and is joined as given, with grant_type fixed to authorization_code.
        String body = "client_id=" + this.clientId + "&redirect_uri=" + this.redirectUri + "&client_secret="
                + this.clientSecret + "&code=" + this.authCode + "&grant_type=authorization_code";
        return HttpRequester.post(AuthUrls.accountsTokenUrl(this.authConfig.context, this.portalId), null, body, true);
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(HttpRequester.HttpResponse httpResponse) {
        super.onPostExecute(httpResponse);
        AuthManager.handleTokenResponse(this.authConfig, httpResponse, AuthManager.tokenListener);
    }
}
