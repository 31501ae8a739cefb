package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class ASAPAccount {

    @b_2("accountName")
    private final String accountName;

    @b_2("id")
    private final String id;

    @b_2("mappingType")
    private final String mappingType;

    /**
     * Every field starts as an empty string, so getters return "" rather than null when nothing
     * else sets them.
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
