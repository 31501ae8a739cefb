/*
 * Builds accounts URLs from the AuthManager singleton's settings: the browser authorize URL with
 * its OAuth query parameters, and the token endpoint for a portal.
 */
package auth.oauth;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;

public final class AuthUrls {
    /**
     * Caller params are merged last, so a key such as scope or state in params replaces the
     * default; params must be non-null. The order of query parameters follows HashMap iteration,
     * not insertion order.
     */
    public static String buildAuthorizeUrl(
            Context context,
            String state,
            HashMap<String, String> params
    ) {
        AuthManager authManager = AuthManager.getInstance(context);

        HashMap<String, String> queryParams = new HashMap<>();

        String scopes = AuthManager.getInstance(context).instance.scopes;
        queryParams.put("scope", scopes);
        queryParams.put("client_id", authManager.getClientId());
        queryParams.put("redirect_uri", authManager.getInstance(context).redirectUri);
        queryParams.put("response_type", "code");
        queryParams.put("state", state);
        queryParams.put("access_type", "offline");
        queryParams.put("newmobilepage", "true");
        queryParams.put("forcelogout", "true");

        if (!params.isEmpty()) {
            queryParams.putAll(params);
        }

        String portalId = authManager.getPortalId();
        // For example, portal p1 on base B gives B/accounts/op/p1/oauth/v2/mobile/auth? before the
        // query is appended.
        String path = "/accounts/op/" + portalId + "/oauth/v2/mobile/auth?";
        Uri uri = Uri.parse(authManager.getInstance(context).accountsUrl + path);

        uri = appendQueryParams(uri, queryParams);
        return uri.toString();
    }

    /**
     * The portal id is used as given here, not normalized.
     */
    public static String accountsTokenUrl(Context context, String portalId) {
        String accountsUrl = AuthManager.getInstance(context).accountsUrl;
        return accountsUrl + "/accounts/op/" + portalId + "/oauth/v2/token";
    }

    /**
     * Entries with a null key or value are skipped, and Uri.Builder percent-encodes each name and
     * value it appends.
     */
    public static Uri appendQueryParams(
            Uri uri,
            HashMap<String, String> params
    ) {
        Uri.Builder builder = uri.buildUpon();
        Iterator iterator = params.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();

            if (key != null && params.get(key) != null) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }

        return builder.build();
    }
}
