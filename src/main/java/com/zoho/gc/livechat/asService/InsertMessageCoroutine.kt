/*
 * Inserts the message into newChatDataStore first, then fetches auth headers and passes the
 * message's chat, the params and those headers to sendRequest.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message

suspend fun GCChatViewModel.insertMessageCoroutine(message: Message, params: HashMap<String, Any>) {
    newChatDataStore.insertMessage(message)
    GCBaseViewModel.fetchAuthHeaders {
        sendRequest(message.chat, params, it)
    }
}
