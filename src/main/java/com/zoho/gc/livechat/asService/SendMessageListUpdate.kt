/*
 * Publishes a message list as the view model's history by setting its LiveData value.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope

class SendMessageListUpdate(
    val viewModel: GCChatViewModel,
    val messages: ArrayList<Message>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Replaces the whole list rather than merging it with earlier history.
        viewModel.historyLiveData.value = messages
    }

}
