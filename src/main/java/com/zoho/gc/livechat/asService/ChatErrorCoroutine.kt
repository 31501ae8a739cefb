/*
 * Marks a chat as failed by setting its status to ERROR and its message to the given text, then
 * saves it through newChatDataStore.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.chatErrorCoroutine(
    chat: Chat,
    errorMessage: String,
    viewModel: GCChatViewModel
) {
    chat.status = "ERROR"
    chat.message = errorMessage
    newChatDataStore.updateChat(chat)
}
