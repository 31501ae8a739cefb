/*
 * Handles a session response: it stores the returned session through the view model, makes it the
 * current session and saves any messages that came with it. The current session id is set before
 * the messages are parsed, because parsing reads viewModel.currentSessionId. Messages are inserted
 * on an IO coroutine after the view model's throttle delay.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.chat2.ChatUtils
import retrofit2.Response
import java.util.ArrayList
import java.util.Hashtable

class SessionResponseCallback(private val viewModel: GCChatViewModel) :
    ResultCallback<ZDGCSession> {

    override fun onResult(response: Response<ZDGCSession>) {
        // A response with a null body does nothing.
        response.body()?.let {
            val sessionEntity = ZDGCSessionEntity()
            // Falls back to sessionId when id is empty; for example, id "" and sessionId "s1" give
            // "s1".
            val id = it.id.ifEmpty { it.sessionId }
            sessionEntity.sessionId = id
            sessionEntity.appId = viewModel.id
            sessionEntity.isInitiated = true
            sessionEntity.scopeId = it.scopeId
            // type and wmsId become empty strings when the user object or that key is missing.
            sessionEntity.type=  it.user?.get("type")?.asString ?: ""
            sessionEntity.wmsId = it.user?.get("wmsId")?.asString ?: ""
            viewModel.updateSession(sessionEntity)
            viewModel.setCurrentSessionId(id.ifEmpty { it.sessionId })
            val messageList = ArrayList<Message>()
            it.data?.let { messages ->
                messages.forEach { message ->
                    val newMessage = ChatUtils.parseMessage(message,viewModel.currentSessionId,viewModel.id)
                    messageList.add(newMessage)
                }
                // This scope is new and not tied to the view model's lifecycle. An empty data list
                // still launches and inserts an empty list.
                CoroutineScope(Dispatchers.IO).launch {
                    delay(viewModel.getThrottleDelay())
                    viewModel.newChatDataStore.insertMessages(messageList)
                }
            }
        }
    }


}
