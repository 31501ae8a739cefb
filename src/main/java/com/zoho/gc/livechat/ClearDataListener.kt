/*
 * Forwards a successful clear-data callback to the fragment's onDataCleared and drops failures.
 */
package com.zoho.gc.livechat

import com.zoho.gc.gc_base.ZDChatCallback

class ClearDataListener(val fragment:AttachmentFragment) : ZDChatCallback.ZDClearDataCallback {
    override fun onFailed(exception: Exception) {
        // Failures are ignored.
    }

    override fun onSuccess() {
        fragment.onDataCleared()
    }
}
