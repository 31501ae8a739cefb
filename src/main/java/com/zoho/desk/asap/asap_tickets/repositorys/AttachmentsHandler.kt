package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachmentsList
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import java.io.Serializable

/**
 * The meaning of target and callback depends on the path. As ErrorCallback, target must be a
 * ChatViewModel and callback a String. As AttachmentsCallback, both must be (Any?) -> Unit. A
 * mismatch throws ClassCastException.
 */
class AttachmentsHandler(
    val target: Any?,
    val callback: Serializable
) : ZDPortalCallback.AttachmentsCallback, ErrorCallback {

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
            callback = callback as String,
            cmd = "onError",
            properties = hashMapOf(
                "errorMessage" to ZDResourceUtil.renderLabel(
                    ZDResourceUtil.ZDResourceName.TAP_TO_RESEND
                )
            )
        )
    }

    override fun onAttachmentsDownloaded(attachmentsList: ASAPAttachmentsList) {
        // An empty list goes to target as error 104, not to callback.
        if (attachmentsList.data.isEmpty()) {
            (target as (Any?) -> Unit).invoke(
                ZDPortalException(104, "No data")
            )
        } else {
            (callback as (Any?) -> Unit).invoke(
                attachmentsList.data
            )
        }
    }

    override fun onException(exception: ZDPortalException) {
        (target as (Any?) -> Unit).invoke(
            exception
        )
    }
}
