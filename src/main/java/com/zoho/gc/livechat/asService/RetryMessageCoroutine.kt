/*
 * Fetches auth headers, and the callback that receives them calls sendRequest with the message's
 * chat and the given params.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message

suspend fun GCChatViewModel.retryMessageCoroutine(
    message: Message,
    params: HashMap<String, Any>
) {
    GCBaseViewModel.fetchAuthHeaders {
        sendRequest(message.chat, params, it)
    }
}
