/*
 * Handles a file-upload response. When there is a body and at least one attachment, it dispatches
 * an "onFileUpload" event for the message with progress 100, the first attachment's id and type,
 * and the uploaded file's absolute path. A missing body or an empty attachment list dispatches
 * nothing.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCFile
import retrofit2.Response
import java.io.File

/**
 * The answer to a chat file upload (mode 3): context is the uploaded File, handler the ChatViewModel
 * and callback the Message.
 */
class FileUploadResultHandler(private val context: Any?, private val handler: Any?, private val callback: Any?, private val mode: Int) :
    ResultCallback<ZDGCFile> {

    override fun onResult(response: Response<ZDGCFile>) {
        // Retrofit gives a null body for unsuccessful responses, so those end here with no event.
        val zdgcFile = response.body()
        if(zdgcFile != null) {
            val file = context as File
            val chatViewModel = handler as ChatViewModel
            val message = callback as Message
            // Only the first attachment is reported, and any further ones are ignored.
            val attachment = zdgcFile.attachmentList.firstOrNull()
            if(attachment != null) {
                // Progress 100 marks the upload as complete in the event.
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
