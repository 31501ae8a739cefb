/*
 * Handles a failed send of one chat message. A 403 ApiException with INVALID_DATA marks the
 * session expired through sessionInfoLiveData. Any other error dispatches an "onError" event for
 * the message id in the current session, carrying the tap-to-resend label.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo

/** A chat message that could not be sent. */
class ChatSendErrorCallback(private val viewModel: ChatViewModel, private val chat: Chat) : ErrorCallback {

    override fun onError(ex: Exception) {
        if (ex is ApiException && ex.response.code() == 403 &&
            (ex.errorCode.equals(ERROR_CODE.INVALID_DATA.name))){
            // Assigning value directly follows LiveData's setValue rule, so this must run on the
            // main thread.
            viewModel.sessionInfoLiveData.value =
                ZDGCSessionInfo.SESSION_EXPIRED
        }else {
            val failedText =
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND)
            val errorContent =
                hashMapOf<String, Any>("errorMessage" to failedText)
           // The expired case dispatches no resend event; only this branch does.
           viewModel.dispatchEvent(viewModel.currentSessionId, chat.messageId, "onError", errorContent)

        }
    }
}
