package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import helper.ChatHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import response.UploadResponse

class SessionFetchCallback(private val viewModel: ChatViewModel): ResultCallback<ZDGCSession> {
    override fun onResult(response: UploadResponse<ZDGCSession>) {
        response.body?.let { result->
            val newSession = ZDGCSessionEntity()
            newSession.sessionId = result.id
            newSession.appId = result.appId
            newSession.isInitiated = true
            newSession.scopeId = result.scopeId
            newSession.type = result.user?.l("type")?.e() ?: ""
            newSession.wmsId = result.user?.l("wmsId")?.e() ?: ""

            viewModel.updateSession(newSession)
            viewModel.currentSessionId = result.id

            result.data?.let { loadedChats->
                val messages = ArrayList<Message>()
                for (message in loadedChats) {
                    messages.add(ChatHelper.parseMessage(message, viewModel.currentSessionId, viewModel.appId))
                }

                CoroutineScope(viewModel.ioDispatcher).launch {
                    viewModel.newChatDataStore.insertMessages(messages)
                }
            }

            viewModel.loading.k(true)
        }
    }
}
