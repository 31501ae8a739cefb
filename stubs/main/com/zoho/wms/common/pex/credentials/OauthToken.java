/*
 * describe adds the token, and both scopes joined by a dot, to the connection's first line.
 */
package com.zoho.wms.common.pex.credentials;

import com.google.gson.JsonObject;

/** Stand-in (see com.zoho.messenger.api.PEXLibrary): a signed-in user's OAuth token and its scopes. */
public class OauthToken extends PEXCredentials {
    private final String token;
    private String userscope = "";
    private String oprscope = "";

    public OauthToken(String token, int type) {
        this.token = token;
    }

    public void setUserscope(String scope) {
        userscope = scope;
    }

    public void setOprscope(String scope) {
        oprscope = scope;
    }

    @Override
    public void describe(JsonObject hello) {
        hello.addProperty("token", token);
        hello.addProperty("scope", userscope + "." + oprscope);
    }
}
