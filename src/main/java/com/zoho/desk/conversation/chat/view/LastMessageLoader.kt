/*
 * Collects the data store's latest messages for the view model's chat and session and posts each
 * non-empty list to messagesLiveData; load suspends while the flow keeps emitting.
 */
package com.zoho.desk.conversation.chat.view

import kotlinx.coroutines.flow.FlowCollector
import com.zoho.desk.conversation.pojo.Message

class LastMessageLoader(private val viewModel: ZDChatViewModel) {

    suspend fun load() {

        viewModel.newChatDataStore.getLastMessage(viewModel.chatId, viewModel.sessionId).collect(LastMessageCollector(viewModel))

    }

    class LastMessageCollector(private val viewModel: ZDChatViewModel) : FlowCollector<List<Message>> {

        override suspend fun emit(value: List<Message>) {
            // Empty lists are skipped, so the previously posted messages stay in place.
            if(value.isNotEmpty()) {
                viewModel.messagesLiveData.postValue(value.toMutableList())
            }
        }

    }
}
