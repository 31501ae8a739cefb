/*
 * Turns a fetched session into a local session record marked as initiated and makes it the view
 * model's current session. It then parses any messages delivered with the session and inserts them
 * on the IO dispatcher.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import app.chat2.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

class SessionFetchCallback(private val viewModel: ChatViewModel): ResultCallback<ZDGCSession> {
    override fun onResult(response: Response<ZDGCSession>) {
        response.body()?.let { result->
            val newSession = ZDGCSessionEntity()
            newSession.sessionId = result.id
            newSession.appId = result.appId
            newSession.isInitiated = true
            newSession.scopeId = result.scopeId
            // A missing user map or key gives an empty string rather than null, and wmsId below
            // follows the same rule.
            newSession.type = result.user?.get("type")?.asString ?: ""
            newSession.wmsId = result.user?.get("wmsId")?.asString ?: ""

            viewModel.updateSession(newSession)
            // Called before parsing, so the currentSessionId read for each message comes after
            // this update.
            viewModel.setCurrentSessionId(result.id)

            result.data?.let { loadedChats->
                val messages = ArrayList<Message>()
                // Messages are parsed in the order received. An empty list still launches an
                // insert with no messages.
                for (message in loadedChats) {
                    messages.add(ChatUtils.parseMessage(message, viewModel.currentSessionId, viewModel.appId))
                }

                CoroutineScope(viewModel.ioDispatcher).launch {
                    viewModel.newChatDataStore.insertMessages(messages)
                }
            }

            // Set only when a body arrived; a null body leaves loading unchanged.
            viewModel.loading.value = true
        }
    }
}
