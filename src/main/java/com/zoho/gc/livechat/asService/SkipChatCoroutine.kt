/*
 * Marks a chat as skipped by writing a GC_SKIPPED meta entry and saves it. It then fetches auth
 * headers and calls fetchSession for currentSessionId, passing SendErrorListener and
 * FetchMessagesListener as its handlers.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.NetworkConfig

suspend fun GCChatViewModel.skipChatCoroutine(
    chat: Chat,
    message: Message,
    viewModel: GCChatViewModel
) {
    // Meta holds a JSON array of name/value pairs, and this overwrites any earlier entries; status
    // is cleared along with it.
    chat.meta = "[{\"name\":\"GC_SKIPPED\",\"value\":\"true\"}]"
    chat.status = ""
    newChatDataStore.updateChat(chat)

    GCBaseViewModel.fetchAuthHeaders { headers ->

        network?.fetchSession(
            NetworkConfig.ResponseHandlerFactory.create(
                SendErrorListener(viewModel, message.chat),
                FetchMessagesListener(viewModel)
            ), currentSessionId,
            HashMap<String, Any>().apply {
                // In bot mode the id is sent under the key botId, otherwise under flowId.
                put(if (botMode) "botId" else "flowId", id)
                put("orgId", integOrgId)
            }, headers
        )
    }
}
