package com.zoho.gc.livechat.wms;

public final class WmsConfig2 {
    public static final WmsConfig2 instance = new WmsConfig2();
    /**
     * Starts empty; the one shared object is reached through instance.
     */
    public String state = "";
}
