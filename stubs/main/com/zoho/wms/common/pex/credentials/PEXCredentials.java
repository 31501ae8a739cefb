package com.zoho.wms.common.pex.credentials;

import com.google.gson.JsonObject;

/** Stand-in (see com.zoho.messenger.api.PEXLibrary): who a connection is for. */
public abstract class PEXCredentials {
    protected String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Adds who this is to the connection's first line. */
    public abstract void describe(JsonObject hello);
}
