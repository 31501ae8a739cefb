/*
 * Collects the stored messages for the view model's current session and app id. On each non-empty
 * emission it publishes the last message and a copy of the list; empty emissions are ignored.
 * LiveData.value is set directly, so this must run on the main thread.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.collect

internal class LastMessageCoroutine(
    private val viewModel: ZiaChatViewModel
) {

    suspend fun invokeSuspend() {
        viewModel.newChatDataStore.getLastMessage(
            viewModel.currentSessionId, viewModel.id
        ).collect {
            if (it.isNotEmpty()) {
                viewModel.messageLiveData.value = it.last()
                viewModel.messageListLiveData.value =
                    ArrayList<Message>().apply { addAll(it) }
            }
        }
    }

}
