/*
 * Holds one account record read by Gson, with its name, id and mapping type bound to the JSON keys
 * of the same names and read through getters only.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPAccount {

    @SerializedName("accountName")
    private final String accountName;

    @SerializedName("id")
    private final String id;

    @SerializedName("mappingType")
    private final String mappingType;

    /**
     * Starting every field at an empty string means a key missing from the JSON reads back as ""
     * rather than null.
     */
    public ASAPAccount() {
        accountName = "";
        mappingType = "";
        id = "";
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getId() {
        return id;
    }

    public final String getMappingType() {
        return mappingType;
    }
}
