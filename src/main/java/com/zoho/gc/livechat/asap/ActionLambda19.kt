/*
 * Gets auth headers, then, through ActionLambda19Callback, has the view model send the message's
 * chat with the stored map and those headers.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.GCBaseViewModel

class ActionLambda19(private val viewModel: ChatViewModel, private val message: Message, private val map: HashMap<String, Any?>) {
    fun invoke() {
        val authCallback = ActionLambda19Callback(viewModel, message, map)
        GCBaseViewModel.fetchAuthHeaders(authCallback)
    }
}
