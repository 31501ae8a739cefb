package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo

/**
 * A failed chat call (target the ChatViewModel, callback the message id): a 403 with invalid data
 * ends the session, anything else offers to resend.
 */
class AttachmentsHandler(
    val target: Any?,
    val callback: String
) : ErrorCallback {

    override fun onError(e: kotlin.Exception) {
        // Only a 403 carrying the INVALID_DATA code ends the session. Other errors, including
        // other 403s, fall through to the resend event.
        if (e is ApiException && e.response.rawResponse.code == 403) {
            // A forbidden response with invalid data means the chat session has expired
            if (e.errorCode == ERROR_CODE.INVALID_DATA.name) {
                (target as ChatViewModel).sessionInfoLiveData.k(ZDGCSessionInfo.SESSION_EXPIRED)
                return
            }
        }
        // The error is dispatched as an onError event on the view model's event channel, with the
        // tap-to-resend label as its message.
        val chatViewModel = target as ChatViewModel
        chatViewModel.dispatchEvent(
            chatViewModel.eventChannel,
            callback = callback,
            cmd = "onError",
            properties = hashMapOf(
                "errorMessage" to ZDResourceUtil.renderLabel(
                    ZDResourceUtil.ZDResourceName.TAP_TO_RESEND
                )
            )
        )
    }
}
