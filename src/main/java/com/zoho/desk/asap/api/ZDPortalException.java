package com.zoho.desk.asap.api;

/**
 * The error every portal call reports through ZDPortalCallback.onException: a code (101 no network,
 * 103 parse failure, 104 no data, 105 missing file, or the HTTP status the server answered with) and
 * a message. A plain object, so screens can keep it in a Bundle as JSON.
 */
public class ZDPortalException {

    private int errorCode;
    private String errorMsg;

    public ZDPortalException(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ZDPortalException(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMessage() {
        return errorMsg;
    }
}
