/*
 * Saves a message to the chat data store, then requests auth headers and routes them to an
 * InsertMessageAltCallback.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope

class InsertMessageActionAlt(
    val viewModel: GCChatViewModel,
    val message: Message,
    val params: HashMap<String, Any>,
)

{
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.newChatDataStore.insertMessage(message)
        // The callback takes the fetched headers and sends the message's chat with these same
        // params.
        GCBaseViewModel.fetchAuthHeaders(
            InsertMessageAltCallback(
                viewModel, message, params
            )
        )

    }
}
