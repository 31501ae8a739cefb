/*
 * Sets a chat's meta and status to empty strings, keeping its message, then saves it through
 * newChatDataStore.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.clearChatMetaCoroutine(
    chat: Chat,
    viewModel: GCChatViewModel
) {
    chat.meta = ""
    chat.status = ""
    newChatDataStore.updateChat(chat)
}
