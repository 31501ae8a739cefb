/*
 * Fetches auth headers, then passes the message's chat, the params and the headers it received to
 * sendRequest inside the callback.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message

suspend fun GCChatViewModel.dispatchMessageCoroutine(
    message: Message,
    params: HashMap<String, Any>
) {
    GCBaseViewModel.fetchAuthHeaders {
        sendRequest(message.chat, params, it)
    }
}
