package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SendMessageUpdateSuspend(
    val chat: Chat,
    val message: Message,
    val viewModel: GCChatViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Pauses for the view model's throttle delay before any write to the store.
        delay(viewModel.getThrottleDelay())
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
