package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import retrofit2.Response
import java.io.File

/**
 * An upload's result: the stored attachment's id and type go to the message's file input, which
 * the submit then sends.
 */
class UploadCompletion(
    private val file: File,
    private val viewModel: GCChatViewModel,
    private val message: Message
) : ResultCallback<ZDNewGCAttachment> {
    override fun onResult(response: Response<ZDNewGCAttachment>) {
        val attachment = response.body() ?: return
        val map = hashMapOf<String, Any>(
            "progress" to 100,
            "attachmentId" to attachment.id,
            "path" to file.absolutePath,
            "type" to attachment.type
        )
        viewModel.dispatchEvent(viewModel.currentSessionId, message.chat.messageId, "onFileUpload", map)
    }
}
