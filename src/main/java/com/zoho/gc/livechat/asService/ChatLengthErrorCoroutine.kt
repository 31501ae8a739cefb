/*
 * Sets a chat's status to LENGTH_VALIDATION_ERROR and its message to the given error text, then
 * saves the chat through newChatDataStore.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.chatLengthErrorCoroutine(
    chat: Chat,
    errorMessage: String,
    viewModel: GCChatViewModel
) {
    chat.status = "LENGTH_VALIDATION_ERROR"
    chat.message = errorMessage
    newChatDataStore.updateChat(chat)
}
