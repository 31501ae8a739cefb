/*
 * Gets auth headers and hands them to a MessageRetryCallback built from the view model, the
 * message and the map, which receives them once fetched.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.asap.ChatViewModel.MessageRetryCallback

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.GCBaseViewModel

class ActionLambda18(private val viewModel: ChatViewModel, private val message: Message, private val map: HashMap<String, Any?>) {
    fun invoke() {
        val authCallback = MessageRetryCallback(viewModel, message, map)
        GCBaseViewModel.fetchAuthHeaders(authCallback)
    }
}
