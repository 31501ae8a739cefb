/*
 * Finishes the fragment's activity once chat data is cleared; a failed clear leaves the activity
 * open.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.gc_base.ZDChatCallback

class FinishActivityCallback(
        private val fragment: GCChatFragment
) : ZDChatCallback.ZDClearDataCallback {
    override fun onFailed(exception: Exception) {
    }

    override fun onSuccess() {
        fragment.requireActivity().finish()
    }
}
