package com.zoho.gc.livechat.network;

import rh.z_2;

/**
 * When called from ResponseHandler, the response is never null.
 */
public interface ResultCallback<T> {
    void onResult(z_2<T> response);
}
