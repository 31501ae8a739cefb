/*
 * Inserts the message into the data store first, then fetches auth headers and sends the message's
 * chat through InsertMessageCallback7, so the stored copy exists before sending starts.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.GCBaseViewModel

class InsertMessageCoroutine7(private val viewModel: ChatViewModel, private val message: Message, private val map: HashMap<String, Any?>) {
    fun invoke() {
        val insertMessage = viewModel.newChatDataStore
        insertMessage.insertMessage(message)
        val authCallback = InsertMessageCallback7(viewModel, message, map)
        GCBaseViewModel.fetchAuthHeaders(authCallback)
    }
}
