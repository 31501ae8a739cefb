/*
 * Holds the OAuth client settings for one portal in a process-wide singleton and drives sign-in,
 * token storage, token retrieval and logout against a local token database. configure must run
 * before the rest, because getClientId, getPortalId and the URL builders read the static
 * instance's fields. configure also moves an older shared-preferences token record into the
 * database once. Browser sign-in starts in presentLoginScreen and continues in handleRedirect on
 * the redirect activity, which starts an async auth-code exchange. handleTokenResponse turns a
 * token reply into user and token rows and reports to a listener, and getToken serves the stored
 * token or starts a refresh.
 */
package auth.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.clientframework.GoogleSigninActivity;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public final class AuthManager {
    /**
     * Shared singleton. The static getters read fields from it, so they throw a
     * NullPointerException if getInstance has never run.
     */
    public static AuthManager instance;
    /**
     * Not assigned in this class; handleRedirect relaunches it when it is non-null.
     */
    public static ChromeTabActivity chromeTabActivity;

    /**
     * Every getInstance call with a context replaces this, so it holds whichever context was
     * passed last.
     */
    public Context context;
    /**
     * Static so that handleRedirect reaches the listener given to presentLoginScreen or
     * presentGoogleSignIn; a later call replaces it.
     */
    public static TokenListener tokenListener;

    /**
     * clientId and portalId are read only through getClientId and getPortalId, which pass them
     * through IAMErrorUtil.normalize.
     */
    public String clientId;
    public String clientSecret;
    public String portalId;
    /**
     * configure sets this to a fixed scope list; it goes into the authorize URL and into every
     * token row written here.
     */
    public String scopes;
    public String redirectUri;
    public String accountsUrl;

    /**
     * Creates the singleton on the first call; later calls keep its configuration and only swap in
     * the new context.
     */
    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Opens the token database early and ignores any failure; later database use calls
     * TokenDatabase.getInstance again.
     */
    public AuthManager(Context context) {
        this.context = context;

        try {
            TokenDatabase.getInstance(context);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores endpoints and credentials and fixes the scopes, then runs two migrations. Both
     * migrations key on the normalized portal id, so the fields must be set before they run.
     */
    public void configure(
            String accountsUrl,
            String redirectUri,
            String clientId,
            String clientSecret,
            String portalId
    ) {
        this.accountsUrl = accountsUrl;
        this.redirectUri = redirectUri;
        this.instance.clientId = clientId;
        this.instance.clientSecret = clientSecret;
        this.instance.portalId = portalId;
        this.instance.scopes = "ZohoSupport.articles.ALL,ZohoSupport.tickets.ALL,ZohoSupport.basic.ALL,ZohoSupport.settings.ALL,Desk.Search.READ,Desk.community.ALL,ZohoIM.basic.ALL";

        // A record under the unsuffixed key is the legacy form, which is moved below to a key
        // ending in the portal id.
        SharedPreferences legacySharedPreferences = context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE);
        String oldData = legacySharedPreferences.getString("com.zoho.accounts.data", null);

        // Move legacy token data to a portal-specific key
        if (oldData != null && getInstance(context).getPortalId() != null && !getPortalId().isEmpty()) {
            // Copy first, then delete, so the record ends up only under the suffixed key; for
            // example, portal p1 gets the old key plus ".p1".
            String newKey = "com.zoho.accounts.data." + getPortalId();
            String value = context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE)
                    .getString("com.zoho.accounts.data", null);

            context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit()
                    .putString(newKey, value).commit();

            context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit()
                    .remove("com.zoho.accounts.data").commit();
        }

        // Migrate the stored token data into the database once
        if (context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).getString("com.zoho.accounts.data." + AuthManager.instance.getPortalId(), null) != null && !Boolean.valueOf(context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).getBoolean("migration_finished", false))) {
            // Runs when a suffixed record exists and migration_finished is not yet true. On
            // success the flag blocks reruns; on any exception the flag is set to false, so the
            // next configure tries again.
            TokenDatabase tokenDatabase = TokenDatabase.getInstance(context);
            Context context = this.context;
            AuthManager authManager = instance;
            tokenDatabase.getClass();
            try {
                PortalUser portalUser = new PortalUser();
                portalUser.clientId = authManager.getClientId();
                // The secret is saved normalized, the same form that handleTokenResponse saves.
                portalUser.clientSecret = IAMErrorUtil.normalize(authManager.clientSecret);
                portalUser.portalId = authManager.getPortalId();

                TokenDatabase.database.getPortalUserDao().insertUser(portalUser);

                SharedPreferences pref = context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE);
                String data = pref.getString("com.zoho.accounts.data." + authManager.getPortalId(), null);
                // StoredToken keeps the keys it parsed before a JSON error. An expiresAt left at
                // -1 makes the row below count as expired.
                StoredToken storedToken = new StoredToken(data);

                long expiresAt = storedToken.expiresAt;

                TokenTable tokenEntry = new TokenTable();
                // An expired access token is stored as null, so getToken goes straight to a
                // refresh with the kept refresh token. For example, an expiresAt of -1 always
                // gives null.
                tokenEntry.token = expiresAt < System.currentTimeMillis() ? null : storedToken.accessToken;
                tokenEntry.refreshToken = storedToken.refreshToken;
                tokenEntry.scopes = storedToken.scopes;
                tokenEntry.expiry = expiresAt;
                tokenEntry.portalId = authManager.getPortalId();
                tokenEntry.tokenType = storedToken.tokenType;

                TokenDatabase.database.getTokenDao().insertToken(tokenEntry);
                // commit writes synchronously, so the flag is on disk before configure returns.
                context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit()
                        .putBoolean("migration_finished", true).commit();
            } catch (Exception e) {
                context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit()
                        .putBoolean("migration_finished", false).commit();
            }
        }
    }

    /**
     * True when the database holds a portal user row for the current normalized portal id; no
     * token row is checked.
     */
    public final boolean hasStoredUser() {
        AuthManager authManager = getInstance(this.context);
        boolean value = false;
        TokenDatabase tokenDatabase = TokenDatabase.getInstance(context);
        String targetPortal = authManager.getPortalId();
        PortalUser portalUser;

        tokenDatabase.getClass();

        portalUser = TokenDatabase.database.getPortalUserDao().searchUser(targetPortal);

        if (portalUser != null) {
            value = true;
        }

        return value;
    }

    /**
     * Fails through the listener when there is no user row or no token row. Otherwise the logout
     * task receives the row and its refresh token; onLogoutSuccess is never called from this
     * method.
     */
    public final void logout(LogoutListener logoutListener) {
        String portalId = getPortalId();
        TokenTable userToken;

        if (hasStoredUser()) {
            TokenDatabase tokenDatabase = TokenDatabase.getInstance(context);
            tokenDatabase.getClass();
            userToken = TokenDatabase.findToken(portalId);

            if (userToken != null) {
                LogoutTask logoutTask = new LogoutTask(this, portalId, logoutListener, userToken);
                String userTokenString = userToken.refreshToken;
                logoutTask.execute(userTokenString);
            }
            else {
                logoutListener.onLogoutFailed();
            }
        }
        else {
            logoutListener.onLogoutFailed();
        }
    }

    /**
     * Call this from the activity that receives the redirect URI. An error parameter is mapped to
     * an error code, and scope_enhanced reports no_user. Otherwise, code, the client settings and
     * the portal id go to an async exchange task.
     */
    public final void handleRedirect(Activity activity) {
        // This fires even when the intent has no data, and in that case nothing else follows.
        if (tokenListener != null) {
            tokenListener.onTokenFetchInitiated();
        }

        Intent intent = activity.getIntent();

        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            uri.toString();
            String error = uri.getQueryParameter("error");

            if (error == null) {
                String scopeEnhanced = uri.getQueryParameter("scope_enhanced");

                if (scopeEnhanced != null) {
                    if (tokenListener != null) {
                        tokenListener.onTokenFetchFailed(IAMErrorCodes.no_user);
                    }
                }
                else {
                    String code = uri.getQueryParameter("code");
                    String clientID = getClientId();
                    // Passed as stored, without normalize.
                    String clientSecret = this.clientSecret;
                    String redirectUri = getInstance(activity).redirectUri;
                    String portalId = getInstance(context).getPortalId();
                    AuthCodeExchangeTask authCodeExchangeTask = new AuthCodeExchangeTask(this, clientID, redirectUri, clientSecret, code, portalId);
                    String str[] = new String[0];
                    authCodeExchangeTask.execute(str);
                }
            }
            else {
                if (tokenListener != null) {
                    IAMErrorCodes iamErrorCode = IAMErrorUtil.getErrorCode(error);
                    tokenListener.onTokenFetchFailed(iamErrorCode);
                }
            }

            // Resets userClosing and relaunches ChromeTabActivity with CLEAR_TOP, which removes
            // activities stacked above it; this happens after both error and success.
            if (chromeTabActivity != null) {
                chromeTabActivity.userClosing = false;
                Intent newIntent = new Intent(chromeTabActivity, ChromeTabActivity.class);
                newIntent.putExtra("isUserClosing", false);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chromeTabActivity.startActivity(newIntent);
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE);
            // The redirect activity is finished here unless the stored is_custom_web_view flag is
            // set.
            boolean isCustomWebView = sharedPreferences.getBoolean("is_custom_web_view", false);

            if (!Boolean.valueOf(isCustomWebView)) {
                activity.finish();
            }
        }
    }

    /**
     * Needs both access_token and refresh_token in the body; otherwise it reports the body's error
     * code or general_error. JSON errors are mapped from the exception message, and any other
     * exception, such as a null response, becomes general_error.
     */
    public static void handleTokenResponse(AuthManager authManager, HttpRequester.HttpResponse response, TokenListener tokenListener) {
        try {
            JSONObject tokenData = new JSONObject(response.body);

            if (tokenData.has("access_token") && tokenData.has("refresh_token")) {
                // Expiry is stored 7 minutes early
                long expiresAt = tokenData.getLong("expires_in") - (7 * 60 * 1000) + System.currentTimeMillis();
                // For example, expires_in 3600000 gives an expiresAt of now plus 3180000, and that
                // value is written back under expires_in.
                tokenData.put("expires_in", expiresAt);
                tokenData.put("scopes", instance.scopes);
                String clientId = getClientId();

                // The user row is written before the token row, and both are keyed by the
                // normalized portal id.
                authManager.savePortalUser(clientId, IAMErrorUtil.normalize(authManager.clientSecret));

                TokenTable tokenTable = authManager.insertToken(
                        tokenData.getString("access_token"),
                        tokenData.getString("refresh_token"),
                        expiresAt,
                        tokenData.getString("token_type")
                );
                // The token is returned only while more than 60000 ms remain. expiresIn is the
                // remaining time, so an expiry of now plus 30000 gives a null token with expiresIn
                // 30000.
                TokenResult tokenResult = new TokenResult(
                        tokenTable.expiry - 60000L < System.currentTimeMillis() ? null : tokenTable.token,
                        tokenTable.expiry - System.currentTimeMillis()
                );

                if (tokenListener != null) {
                    tokenListener.onTokenFetchComplete(tokenResult);
                }
            } else {
                IAMErrorCodes error = tokenData.has("error") ? IAMErrorUtil.getErrorCode(tokenData.getString("error")) : IAMErrorCodes.general_error;

                if (tokenListener != null) {
                    tokenListener.onTokenFetchFailed(error);
                }
            }
        } catch (JSONException exec) {
            if (tokenListener != null) {
                tokenListener.onTokenFetchFailed(IAMErrorUtil.getErrorCode(exec.getMessage()));
            }
        } catch (Exception e) {
            if (tokenListener != null) {
                tokenListener.onTokenFetchFailed(IAMErrorCodes.general_error);
            }
        }
    }

    /**
     * Static and reads the singleton, so configure must have run first.
     */
    public static String getClientId() {
        String hashedClientId = instance.clientId;
        String clientId = IAMErrorUtil.normalize(hashedClientId);
        return clientId;
    }

    public static String getPortalId() {
        String hashedPortalId = instance.portalId;
        String portalId = IAMErrorUtil.normalize(hashedPortalId);
        return portalId;
    }

    public interface LogoutListener {
        void onLogoutFailed();

        void onLogoutSuccess();
    }

    /**
     * Builds a user row for the current normalized portal id and inserts it.
     */
    public final void savePortalUser(String clientId, String clientSecret) {
        PortalUser user = new PortalUser();
        user.clientId = clientId;
        user.clientSecret = clientSecret;
        user.portalId = getPortalId();
        TokenDatabase.getInstance(this.context).getClass();
        TokenDatabase.database.getPortalUserDao().insertUser(user);
    }

    /**
     * Stores the row with the configured scopes and returns the same object, whose expiry
     * handleTokenResponse then reads.
     */
    public final TokenTable insertToken(String accessToken, String refreshToken, Long expiresAt, String tokenType) {
        TokenTable token = new TokenTable();
        token.token = accessToken;
        token.refreshToken = refreshToken;
        token.scopes = instance.scopes;
        token.expiry = expiresAt;
        token.portalId = getPortalId();
        token.tokenType = tokenType;
        TokenDatabase.getInstance(this.context);
        TokenDatabase.database.getTokenDao().insertToken(token);
        return token;
    }

    /**
     * Looks up the current portal's token row, passes it to TokenDatabase.saveToken, and then
     * deletes the portal's token by id, in that order.
     */
    public final void removeUser() {
        TokenDatabase tokenDatabase = TokenDatabase.getInstance(context);
        String str = getPortalId();
        tokenDatabase.getClass();
        TokenTable tokenTable = TokenDatabase.findToken(str);

        TokenDatabase tokenDatabase1 = TokenDatabase.getInstance(context);
        tokenDatabase1.getClass();
        TokenDatabase.saveToken(tokenTable);

        TokenDatabase tokenDatabase2 = TokenDatabase.getInstance(context);
        String str2 = getPortalId();
        tokenDatabase2.getClass();
        TokenDatabase.deleteToken(str2);
    }

    /**
     * Starts the browser sign-in: the authorize URL that AuthUrls builds opens in
     * ChromeTabActivity; the redirect (handleRedirect) ends it at the listener.
     */
    public final void presentLoginScreen(Activity activity, TokenListener listener, HashMap<String, String> params) {
        // Set before the launch so that handleRedirect can find it when the redirect arrives.
        tokenListener = listener;
        Intent intent = new Intent(activity, ChromeTabActivity.class);
        // Each launch uses a fresh random UUID as the state value.
        intent.putExtra("com.zoho.accounts.url", AuthUrls.buildAuthorizeUrl(activity, UUID.randomUUID().toString(), params));
        activity.startActivity(intent);
    }

    /**
     * Signs in with the host's user token, or its JWT when isJwt is set.
     */
    public final void loginWithUserToken(String userToken, boolean isJwt, TokenListener listener) {
        // The task receives this listener directly, and the static tokenListener is left
        // unchanged.
        new SsoTokenTask(this, listener, userToken, getPortalId(), isJwt).execute();
    }

    /**
     * Starts the Google sign-in; its ID token is exchanged for the portal's tokens.
     */
    public final void presentGoogleSignIn(Activity activity, String googleClientId, TokenListener listener) {
        // Kept statically, like presentLoginScreen's listener.
        tokenListener = listener;
        Intent intent = new Intent(activity, GoogleSigninActivity.class);
        intent.putExtra("google client id", googleClientId);
        activity.startActivity(intent);
    }

    /**
     * Hands the listener the stored access token while it is valid, else a refreshed one; no_user
     * without a stored token.
     */
    public final void getToken(TokenListener listener) {
        // getInstance runs before the static findToken call, as it does elsewhere in this class.
        TokenDatabase.getInstance(context);
        TokenTable token = TokenDatabase.findToken(getPortalId());
        if (token == null) {
            listener.onTokenFetchFailed(IAMErrorCodes.no_user);
        } else if (token.token != null && token.expiry > System.currentTimeMillis()) {
            listener.onTokenFetchComplete(new TokenResult(token.token, token.expiry - System.currentTimeMillis()));
        } else {
            // The refresher singleton is created on demand and given the application context
            // rather than the caller's context.
            TokenRefresher.appContext = context.getApplicationContext();
            if (TokenRefresher.instance == null) {
                TokenRefresher.instance = new TokenRefresher();
            }
            new RefreshTokenTask(TokenRefresher.instance, listener, token).execute();
        }
    }
}
