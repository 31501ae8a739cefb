/*
 * Blanks the chat's meta and status, then saves that changed chat through the data store.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat

class ClearChatStatus(private val chat: Chat, private val viewModel: ChatViewModel) {
    fun invoke() {
        chat.meta = ""
        chat.status = ""
        viewModel.newChatDataStore.updateChat(chat)
    }
}
