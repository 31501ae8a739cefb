/*
 * Clear-data callback used after sign-in that takes no action on either outcome.
 */
package com.zoho.desk.asap.livechat.util

import com.zoho.gc.gc_base.ZDChatCallback

class SignInClearDataCallback : ZDChatCallback.ZDClearDataCallback {
    override fun onSuccess() {
//        NOOP
    }

    override fun onFailed(exception: Exception) {
//        NOOP
    }
}
