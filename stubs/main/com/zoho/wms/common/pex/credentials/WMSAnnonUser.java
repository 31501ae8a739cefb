/*
 * describe sends the id, and the name, which starts out as that id.
 */
package com.zoho.wms.common.pex.credentials;

import com.google.gson.JsonObject;

/** Stand-in (see com.zoho.messenger.api.PEXLibrary): an anonymous (guest) user. */
public class WMSAnnonUser extends PEXCredentials {
    private final String id;

    public WMSAnnonUser(String id) {
        this.id = id;
        this.userName = id;
    }

    @Override
    public void describe(JsonObject hello) {
        hello.addProperty("user", id);
        hello.addProperty("name", userName);
    }
}
