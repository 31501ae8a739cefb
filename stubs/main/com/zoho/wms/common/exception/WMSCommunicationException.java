package com.zoho.wms.common.exception;

/** Stand-in (see com.zoho.messenger.api.PEXLibrary): the messaging server could not be reached. */
public class WMSCommunicationException extends Exception {
    public WMSCommunicationException(String message) {
        super(message);
    }
}
