package com.zoho.wms.common.pex;

/** Stand-in (see com.zoho.messenger.api.PEXLibrary): a connection could not be set up. */
public class PEXException extends Exception {
    public PEXException(String message) {
        super(message);
    }
}
