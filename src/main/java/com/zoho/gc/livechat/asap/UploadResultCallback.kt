package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCFile
import retrofit2.Response
import java.io.File

/**
 * An upload's result: the stored attachment goes to the message's file input, which the submit
 * then sends. (Moved out of asap_community's CommunityCallbackHandler.)
 */
class UploadResultCallback(private val file: File, private val chatViewModel: ChatViewModel, private val message: Message) : ResultCallback<ZDGCFile> {

    override fun onResult(response: Response<ZDGCFile>) {
        // A response with no body is ignored.
        val zdgcFile = response.body()
        if(zdgcFile != null) {
            // Only the first attachment is reported. With no attachments nothing is dispatched.
            val attachment = zdgcFile.attachmentList.firstOrNull()
            if(attachment != null) {
                // A progress of 100 reports the upload as finished.
                val map = hashMapOf<String, Any>(
                    "progress" to 100,
                    "attachmentId" to attachment.id,
                    "path" to file.absolutePath,
                    "type" to attachment.type)
                chatViewModel.dispatchEvent(chatViewModel.currentSessionId, message.chat.messageId, "onFileUpload", map)
            }
        }
    }
}
