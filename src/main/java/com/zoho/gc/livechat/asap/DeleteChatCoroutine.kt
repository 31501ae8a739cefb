/*
 * Removes the given chat from the view model's chat data store.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat

class DeleteChatCoroutine(private val chat: Chat, private val viewModel: ChatViewModel) {
    fun invoke() {
        viewModel.newChatDataStore.deleteChat(chat)
    }
}
