/*
 * Handles custom messenger payloads of type "imTalk" whose appId matches the view model's appId.
 * On the IO dispatcher it waits the throttle delay, then parses the nested message for the current
 * session. It stores outgoing messages in newChatDataStore and posts each parsed message to
 * historyLiveData on the main dispatcher.
 */
package com.zoho.gc.livechat.asap

import app.chat2.ChatUtils
import androidx.lifecycle.viewModelScope
import com.zoho.gc.gc_base.Logger
import com.zoho.messenger.api.handler.MessageHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Hashtable

class ChatMessageHandler( private val viewModel : ChatViewModel) : MessageHandler() {


    /**
     * {@inheritDoc}
     */
    override fun onCustomMessage(msg: Any) {
        super.onCustomMessage(msg)
        val messageCustom = msg as Hashtable<String, Any>
        if (messageCustom.containsKey("type") && messageCustom["type"] == "imTalk") {
            // The string template turns any appId value, including a missing one, into text for
            // comparison with viewModel.appId.
            val messageAction = "${messageCustom["appId"]}"
            if (messageAction == viewModel.appId) {
                Logger.checkAndLogMessage("onCustomMessage : $messageCustom")
                viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                    delay(viewModel.getThrottleDelay())
                    // The session id is read after the delay, so the session in effect at that
                    // moment is used.
                    val sessionId = viewModel.currentSessionId
                    val messageFetchCallback = viewModel.newChatDataStore


                    val msg = if(messageCustom.containsKey("message") && messageCustom["message"] is Hashtable<*,*>) {
                        val msgjson = messageCustom["message"] as Hashtable<String, Any>
                        val layout = msgjson["layout"] as Hashtable<*, *>?
                        val msgModel = ChatUtils.parseMessage(msgjson as Hashtable<String, Any?>, sessionId,"${messageCustom["appId"]}")
                        // Only outgoing messages are persisted, but incoming ones still reach
                        // historyLiveData below.
                        if(msgModel.chat.direction == "out")
                            messageFetchCallback.insertMessage(msgModel)
                        msgModel
                    } else null

                    if (msg != null) {
                        viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
                            // This replaces the value with a one-element list rather than
                            // appending to earlier history.
                            viewModel.historyLiveData.value = arrayListOf(msg)
                        }
                    }
                }
            }
        }
    }


}
