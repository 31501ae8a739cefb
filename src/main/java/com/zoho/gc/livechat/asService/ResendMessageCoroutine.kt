/*
 * Passes the message's chat and params to sendRequest from inside the fetchAuthHeaders callback,
 * along with the headers that callback receives.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message

suspend fun GCChatViewModel.resendMessageCoroutine(
    message: Message,
    params: HashMap<String, Any>
) {
    GCBaseViewModel.fetchAuthHeaders {
        sendRequest(message.chat, params, it)
    }

}
