package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.livechat.network.ResultCallback
import helper.ChatHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import response.UploadResponse
import java.util.Hashtable

class ChatSendCallback(private val viewModel: ChatViewModel, private val chat: Chat): ResultCallback<Hashtable<String, Any>> {
    override fun onResult(response: UploadResponse<Hashtable<String, Any>>) {
        response.body?.let { result ->
            val message = ChatHelper.parseMessage(result, viewModel.currentSessionId, viewModel.appId)
            CoroutineScope(viewModel.ioDispatcher).launch {
                viewModel.newChatDataStore.updateChat(message, chat.messageId)
            }
        }

        viewModel.loading.k(false)
    }
}
