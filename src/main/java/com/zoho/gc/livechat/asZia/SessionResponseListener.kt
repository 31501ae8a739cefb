package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pf.e0_2
import retrofit2.Response

class SessionResponseListener(
    private val viewModel: ZiaChatViewModel
) : ResultCallback<ZDGCSession> {
    /**
     * A response with no body is ignored.
     */
    override fun onSuccess(response: Response<ZDGCSession>) {
        val session = response.body()
        if (session != null) {
            val sessionEntity = ZDGCSessionEntity()
            // id wins; sessionId is used only when id is empty.
            sessionEntity.sessionId = session.id.ifEmpty { session.sessionId }
            sessionEntity.appId = viewModel.botOrFlowId
            sessionEntity.isInitiated = true
            viewModel.updateSession(sessionEntity)
            
            // Set current session ID for the new session
            viewModel.setCurrentSessionId(session.id.ifEmpty { session.sessionId })
            
            val data = session.data
            if (data != null) {
                val messageList = data.mapTo(ArrayList<Message>()) { 
                    e0_2.a(it, viewModel.currentSessionId, viewModel.botOrFlowId) 
                }
                // The insert waits for the throttle delay on IO. It runs in a new scope, so
                // clearing the view model doesn't cancel it.
                CoroutineScope(Dispatchers.IO).launch {
                    delay(viewModel.getThrottleDelay())
                    viewModel.newChatDataStore.insertMessages(messageList)
                }
            }
        }
    }
}
