package com.zoho.wms.common;

/** Stand-in for the messaging library's service name (see com.zoho.messenger.api.PEXLibrary). */
public class WmsService {
    private final String name;

    public WmsService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
