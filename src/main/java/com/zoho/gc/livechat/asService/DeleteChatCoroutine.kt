/*
 * Deletes the given chat through newChatDataStore; no network call is made here.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

suspend fun GCChatViewModel.deleteChatCoroutine(
    chat: Chat,
    viewModel: GCChatViewModel
) {
    newChatDataStore.deleteChat(chat)
}
