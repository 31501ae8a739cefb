package com.zoho.desk.conversation.chat.view

import streams.StreamUtil
import com.zoho.desk.conversation.pojo.Message

class LastMessageLoader(private val viewModel: ZDChatViewModel) {

    suspend fun load() {

        StreamUtil.collect(flow = viewModel.newChatDataStore.getLastMessage(viewModel.chatId, viewModel.sessionId), collector = LastMessageCollector(viewModel))

    }

    class LastMessageCollector(private val viewModel: ZDChatViewModel) {

        suspend fun emit(value: List<Message>) {
            // An empty result is skipped, so whatever the live data already holds is kept instead
            // of being cleared.
            if(value.isNotEmpty()) {
                viewModel.messagesLiveData.k(value.toMutableList())
            }
        }

    }
}
