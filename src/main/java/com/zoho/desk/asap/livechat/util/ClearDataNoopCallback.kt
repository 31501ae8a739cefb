/*
 * Clear-data callback that takes no action on success or on failure.
 */
package com.zoho.desk.asap.livechat.util

import com.zoho.gc.gc_base.ZDChatCallback

class ClearDataNoopCallback : ZDChatCallback.ZDClearDataCallback {
    override fun onSuccess() {
//        NOOP
    }

    override fun onFailed(exception: Exception) {
//        NOOP
    }
}
