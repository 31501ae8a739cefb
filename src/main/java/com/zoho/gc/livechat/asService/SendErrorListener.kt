/*
 * Handles a failed message send. A 401 response with error code "invalid_sessionid" marks the
 * session expired through sessionInfoLiveData. Any other exception dispatches an "onError" event
 * for the chat's message, carrying the tap-to-resend label.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo

class SendErrorListener(private val viewModel: GCChatViewModel, private val chat: Chat) : ErrorCallback {
    override fun onError(e: Exception) {
        if (e is ApiException && e.response.raw().code == 401 && e.errorCode == "invalid_sessionid"// Handle 401 UnAuthorized error
        ) {
            // This assignment uses LiveData's setValue, so onError has to be called on the main
            // thread.
            viewModel.sessionInfoLiveData.value =
                ZDGCSessionInfo.SESSION_EXPIRED
        } else {
            val errorData = hashMapOf<String, Any>("errorMessage" to ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND))
            viewModel.dispatchEvent(
                viewModel.currentSessionId,
                chat.messageId,
                "onError",
                errorData
            )
        }
    }
}
