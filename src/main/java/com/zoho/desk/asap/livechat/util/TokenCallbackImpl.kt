/*
 * Forwards the outcome of a portal token request to the chat SDK's token hook. A token is passed
 * on, and any exception sends the chat in as a guest.
 */
package com.zoho.desk.asap.livechat.util

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.gc.gc_base.ZDChatCallback

class TokenCallbackImpl(private val tokenHook: ZDChatCallback.ZDTokenHook ) :
    ZDPortalCallback.ZDPortalTokenCallback {
    override fun onTokenSuccess(token: String) {
        tokenHook.onTokenReceived(token)
    }

    /**
     * Any failure to get a token falls back to guest mode instead of reporting an error.
     */
    override fun onException(zdPortalException: ZDPortalException) {
        tokenHook.goAsGuest()
    }

}
