package com.zoho.gc.livechat

import android.view.View
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ZDDownloadWorker
import org.json.JSONObject
import java.io.File

/**
 * Watches the messages loaded for the session: once they are there, the loading bar goes, and
 * (with ZDChatSDK.autoDownload) the files and media the bot sent are downloaded by ZDDownloadWorker
 * to filesDir/<appId>/, where the chat list looks for them.
 */
class HistoryObserver(private val host: AttachmentFragment) : Observer<ArrayList<Message>> {
    override fun onChanged(messages: ArrayList<Message>) {
        host.progressBar?.visibility = View.GONE
        if (ZDChatSDK.autoDownload) {
            messages.forEach { download(it) }
        }
    }

    private fun download(message: Message) {
        val chat = message.chat
        if (chat.direction != "out") return
        val requests = ArrayList<OneTimeWorkRequest>()
        if (chat.type == "ATTACHMENT") {
            val attachment = ZDAttachmentUtil.getAttachment(message)
            work(attachment.url, chat.messageId + "_" + File(attachment.name).name, message, "", "ATTACHMENT")?.let { requests += it }
        }
        message.layouts.filter { it.type in listOf("IMAGE", "AUDIO", "VIDEO") }.forEach { layout ->
            work(JSONObject(layout.content).optString("source"), layout.id, message, layout.id, "LAYOUT")?.let { requests += it }
        }
        if (requests.isNotEmpty()) {
            WorkManager.getInstance(host.requireContext()).enqueue(requests)
        }
    }

    /** The download of [url] into [fileName], unless it is not on a server or is already there. */
    private fun work(url: String?, fileName: String, message: Message, layoutId: String, downloadFor: String): OneTimeWorkRequest? {
        val appId = if (host.usesBot) host.botId else host.flowId
        if (url == null || !url.startsWith("http") || File(File(host.requireContext().filesDir, appId), fileName).exists()) return null
        return OneTimeWorkRequest.Builder(ZDDownloadWorker::class.java).setInputData(workDataOf(
            "url" to url, "fileName" to fileName, "messageId" to message.chat.messageId, "layoutId" to layoutId,
            "downloadFor" to downloadFor, "appId" to appId, "domain" to host.domain
        )).build()
    }
}
