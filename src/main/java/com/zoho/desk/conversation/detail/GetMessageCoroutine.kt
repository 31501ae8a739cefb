/*
 * Follows the store's flow for one message id and publishes its first entry, or null when the list
 * is empty, into the view model's messages.
 */
package com.zoho.desk.conversation.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GetMessageCoroutine(private val viewModel: ZDViewAllViewModel, private val messageId: String) {
    suspend operator fun invoke() {
        viewModel.chatDataStore.getMessage(messageId).collectLatest { messageList ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.messages.value = messageList.firstOrNull()
            }
        }
    }
}
