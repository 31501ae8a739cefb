/*
 * Sets a chat's status and message to empty strings, keeping its meta, then saves it through
 * newChatDataStore.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.clearChatStatusCoroutine(
    chat: Chat,
    viewModel: GCChatViewModel
) {
    chat.status = ""
    chat.message = ""
    newChatDataStore.updateChat(chat)
}
