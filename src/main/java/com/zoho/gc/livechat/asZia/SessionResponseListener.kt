/*
 * Turns a session response into a stored, initiated session and its first messages. onResult saves
 * a session entity for the view model's id and makes it the current session. It then parses any
 * messages in the body and inserts them on the IO dispatcher after the view model's throttle
 * delay. A null body does nothing.
 */
package com.zoho.gc.livechat.asZia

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

class SessionResponseListener(
    private val viewModel: ZiaChatViewModel
) : ResultCallback<ZDGCSession> {
    override fun onResult(response: Response<ZDGCSession>) {
        val session = response.body()
        if (session != null) {
            val sessionEntity = ZDGCSessionEntity()
            // The id field is used unless it is empty, in which case sessionId is used: id "" with
            // sessionId "s1" stores "s1".
            sessionEntity.sessionId = session.id.ifEmpty { session.sessionId }
            sessionEntity.appId = viewModel.id
            sessionEntity.isInitiated = true
            viewModel.updateSession(sessionEntity)
            
            // Set current session ID for the new session
            viewModel.setCurrentSessionId(session.id.ifEmpty { session.sessionId })
            
            val data = session.data
            if (data != null) {
                // parseMessage reads viewModel.currentSessionId after setCurrentSessionId has run
                // above.
                val messageList = data.mapTo(ArrayList<Message>()) { 
                    ChatUtils.parseMessage(it, viewModel.currentSessionId, viewModel.id) 
                }
                CoroutineScope(Dispatchers.IO).launch {
                    delay(viewModel.getThrottleDelay())
                    viewModel.newChatDataStore.insertMessages(messageList)
                }
            }
        }
    }
}
