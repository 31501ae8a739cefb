/*
 * An ErrorCallback whose onError is empty, so reported exceptions go nowhere.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ErrorCallback

class IgnoreNetworkErrorA : ErrorCallback {
    // Errors are deliberately ignored.
    override fun onError(exception: Exception) {
    }
}
