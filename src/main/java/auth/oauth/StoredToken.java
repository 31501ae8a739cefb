/*
 * Converts a token record between its stored JSON text and fields. configure's migration compares
 * expiresAt with the current time, so expires_in holds an expiry moment rather than a duration.
 */
package auth.oauth;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredToken {
    public String accessToken;
    public String refreshToken;
    public String scopes;
    public String tokenType;
    public long expiresAt;

    public StoredToken(String storedToken) {
        // Stays -1 if parsing stops before expires_in. A JSON error is only printed, and later
        // fields stay null.
        this.expiresAt = -1L;

        try {
            JSONObject jsonObject = new JSONObject(storedToken);
            this.scopes = jsonObject.getString("scopes");
            this.accessToken = jsonObject.getString("access_token");
            this.expiresAt = jsonObject.getLong("expires_in");
            this.refreshToken = jsonObject.getString("refresh_token");
            this.tokenType = jsonObject.getString("token_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same five keys the constructor reads, so the output parses back when every field
     * is set.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scopes", this.scopes);
            jsonObject.put("access_token", this.accessToken);
            jsonObject.put("refresh_token", this.refreshToken);
            jsonObject.put("token_type", this.tokenType);
            jsonObject.put("expires_in", this.expiresAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
