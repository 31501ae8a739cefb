/*
 * Logs a portal user out by revoking the refresh token on the server and then clearing local
 * state. doInBackground posts the token passed as the first execute() argument to the token URL
 * plus /revoke. onPostExecute treats any non-null response body as success, signs out of Google
 * when a server client id is set, reports to the LogoutListener, and removes the stored token and
 * portal user rows.
 */
package auth.oauth;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zoho.accounts.clientframework.database.TokenTable;

public final class LogoutTask extends AsyncTask<String, Void, String> {
    public final AuthManager authConfig;
    public final String portalId;
    public final AuthManager.LogoutListener callback;
    public final Activity activity;
    public final String serverClientId;
    public final TokenTable tokenTable;

    public LogoutTask(AuthManager authConfig, String portalId, AuthManager.LogoutListener callback, TokenTable tokenTable) {
        this.authConfig = authConfig;
        this.portalId = portalId;
        this.serverClientId = null;
        this.activity = null;
        this.callback = callback;
        this.tokenTable = tokenTable;
    }

    @Override
    public final String doInBackground(String... params) {
        try {
            String refreshToken = params[0];
            final Context context = authConfig.context;
            String url = AuthUrls.accountsTokenUrl(context, portalId) + "/revoke";
            HttpRequester.HttpResponse response = HttpRequester.post(url, null, "token=" + refreshToken, false);
            // Any exception, including a missing params[0], yields null, which onPostExecute
            // reports as onLogoutFailed; the body's content is never inspected.
            return response.body;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
        final AuthManager.LogoutListener callback = this.callback;
        if (result != null) {
            AuthManager auth = this.authConfig;
            final String serverClientId = this.serverClientId;
            // With a server client id, success is reported later by SignOutCallback once the
            // Google sign-out task completes; otherwise it is reported here at once, before the
            // rows below are removed.
            if (serverClientId != null) {
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(serverClientId).build();
                Activity activity = this.activity;
                GoogleSignInClient client = GoogleSignIn.getClient(activity, googleSignInOptions);
                client
                        .signOut()
                        .addOnCompleteListener(activity, new SignOutCallback(callback));
            } else if (callback != null) {
                callback.onLogoutSuccess();
            }
            // getInstance runs first because it sets up the static database that saveToken and
            // deleteToken read; saveToken passes the row to the DAO's delete adapter, and
            // deleteToken removes the portal user row for portalId.
            TokenDatabase.getInstance(auth.context).saveToken(this.tokenTable);
            TokenDatabase.getInstance(this.authConfig.context).deleteToken(this.portalId);
        } else if (callback != null) {
            callback.onLogoutFailed();
        }
    }
}
