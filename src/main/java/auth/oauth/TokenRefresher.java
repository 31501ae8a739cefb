/*
 * Exchanges a stored refresh token for a new access token and saves it. refreshToken builds an
 * OkHttp form POST to the portal's token URL and parses the JSON reply; on success it updates the
 * row's access token, scopes and expiry in one transaction. refreshAndNotify wraps it and turns
 * the result or any exception into a listener callback. Both rely on the static appContext having
 * been set, since it feeds AuthManager and TokenDatabase.
 */
package auth.oauth;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tokendao.TokenDao_Impl;

import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

import org.json.JSONObject;

/**
 * Refreshes the access token with the stored refresh token and writes the new token to the database.
 */
public final class TokenRefresher {
    public static TokenRefresher instance;
    public static Context appContext;

    public final Object lock = new Object();

    /**
     * Success means result.status equals IAMErrorCodes.OK. Any other status, or a thrown exception
     * mapped from its message, becomes onTokenFetchFailed. A null listener drops the outcome.
     */
    public static void refreshAndNotify(TokenTable token, TokenListener listener, boolean checkExpiry) {
        try {
            final TokenResult result = refreshToken(token, checkExpiry);
            if (result.status == IAMErrorCodes.OK) {
                if (listener != null) {
                    listener.onTokenFetchComplete(result);
                }
            } else {
                if (listener != null) {
                    listener.onTokenFetchFailed(result.status);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onTokenFetchFailed(IAMErrorUtil.getErrorCode(e.getMessage()));
            }
        }
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, as RefreshTokenTask does;
     * network and JSON exceptions propagate to the caller.
     */
    public static TokenResult refreshToken(TokenTable token, boolean checkExpiry) throws Exception {
        AuthManager instance = AuthManager.getInstance(appContext);
        String refreshToken = token.refreshToken;
        // Without a refresh token, no request is made and the result is no_user.
        if (refreshToken == null) {
            return new TokenResult(IAMErrorCodes.no_user);
        }
        final Map<String, String> params = new HashMap<>();
        params.put("client_id", AuthManager.getClientId());
        params.put("client_secret", IAMErrorUtil.encode(instance.clientSecret));
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");

        HttpRequester httpRequester;
        // HttpRequester's shared instance is created lazily under the class lock, so concurrent
        // refreshes share one OkHttp client.
        synchronized (HttpRequester.class) {
            if (HttpRequester.instance == null) {
                HttpRequester.instance = new HttpRequester();
            }
            httpRequester = HttpRequester.instance;
        }
        final Context context = TokenRefresher.appContext;
        AuthManager.getInstance(context);
        final String url = AuthUrls.accountsTokenUrl(context, AuthManager.getPortalId());
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(headersBuilder.build());
        requestBuilder.method("POST", formBody);
        Request request = requestBuilder.build();
        OkHttpClient client = httpRequester.httpClient;
        // The call executes synchronously on the calling thread, and the whole body is read as a
        // string before parsing.
        String body = new RealCall(client, request, false).execute().body().string();
        JSONObject jsonResponse = new JSONObject(body);

        if (jsonResponse.has("access_token")) {
            final String accessToken = jsonResponse.getString("access_token");
            // expires_in is added to the current time directly, so it is treated as milliseconds.
            long expiryValue = jsonResponse.getLong("expires_in");
            long calculatedExpiryTime = System.currentTimeMillis();

            // Subtract a safety margin so the token is treated as expired a little early
            if (checkExpiry) {
                // With checkExpiry the expiry moves 420000 ms earlier: expires_in 3600000 at time
                // 0 stores 3180000, while without it 3600000 is stored.
                calculatedExpiryTime += (expiryValue - 420000L);
            } else {
                calculatedExpiryTime += expiryValue;
            }
            // Called so the static database exists before the DAO is fetched from it.
            TokenDatabase.getInstance(TokenRefresher.appContext);
            // The update reuses the portalId and scopes of the token passed in.
            String portalId = token.portalId;
            String scopes = token.scopes;
            TokenDao_Impl tokenDao = (TokenDao_Impl) TokenDatabase.database.getTokenDao();
            RoomDatabase db = tokenDao.database;
            db.assertNotSuspendingTransaction();
            SharedSQLiteStatement updateStatement = tokenDao.tokenUpdateQuery;
            // Bind indexes follow the update statement's placeholder order: access token, scopes,
            // expiry, then portal id last. A null value is bound as SQL NULL.
            SupportSQLiteStatement statement = updateStatement.acquire();
            if (accessToken == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, accessToken);
            }
            if (scopes == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, scopes);
            }
            statement.bindLong(3, calculatedExpiryTime);
            if (portalId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, portalId);
            }
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                updateStatement.release(statement);
            }
            // Returns the absolute expiry that was stored, with any margin already applied.
            return new TokenResult(accessToken, calculatedExpiryTime);
        } else {
            IAMErrorCodes errorCode;
            // A reply without access_token yields its error field mapped to a code, or
            // NETWORK_ERROR when there is no error field; the database is left untouched.
            if (jsonResponse.has("error")) {
                errorCode = IAMErrorUtil.getErrorCode(jsonResponse.getString("error"));
            } else {
                errorCode = IAMErrorUtil.getErrorCode(IAMErrorCodes.NETWORK_ERROR.name());
            }
            return new TokenResult(errorCode);
        }
    }
}
