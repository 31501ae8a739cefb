package com.zoho.gc.livechat.asService

import util.StreamUtil
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope

class SendMessageUpdateSuspend(
    val chat: Chat,
    val message: Message,
    val viewModel: GCChatViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Pauses for viewModel.throttleDelay before any write to the store.
        StreamUtil.delay(viewModel.throttleDelay)
        // Incoming messages replace the stored chat entry; others are inserted as new
        if (message.chat.direction == "in") {
            // The entry is located by the separate chat's messageId, not by the message's own
            // chat.
            viewModel.newChatDataStore.updateChat(
                message,
                chat.messageId

            )
        } else {
            viewModel.newChatDataStore.insertMessage(message)
        }

    }
}
