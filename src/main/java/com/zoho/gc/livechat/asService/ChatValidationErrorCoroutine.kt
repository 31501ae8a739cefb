/*
 * Sets a chat's status to VALIDATION_ERROR and its message to the given error text, then saves the
 * chat through newChatDataStore.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.chatValidationErrorCoroutine(
    chat: Chat,
    errorMessage: String,
    viewModel: GCChatViewModel
) {
    chat.status = "VALIDATION_ERROR"
    chat.message = errorMessage
    newChatDataStore.updateChat(chat)
}
