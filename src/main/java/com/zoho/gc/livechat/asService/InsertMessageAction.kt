/*
 * Saves a message to the chat data store, then requests auth headers and routes them to a
 * PendingMessageHandler.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope

class InsertMessageAction(
    val viewModel: GCChatViewModel,
    val message: Message,
    val params: HashMap<String, Any>,
)

{
    suspend operator fun invoke(scope: CoroutineScope) {
        // The store write comes first, before the header request is even started.
        viewModel.newChatDataStore.insertMessage(message)
        GCBaseViewModel.fetchAuthHeaders(
            PendingMessageHandler(
                viewModel, message, params
            )
        )

    }
}
