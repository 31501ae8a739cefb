/*
 * Builds ZiaChatViewModel instances for a ViewModelProvider, passing on the seven constructor
 * values held here in the same order.
 */
package com.zoho.gc.livechat.asZia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatInterface
import com.zoho.gc.livechat.asZia.network.ZiaNetworkHolder
import repository.ChatRepository

class ZiaViewModelFactory(
    private val id: String,
    private val enableSession: Boolean,
    private val integOrgId: String,
    private val sessionDataSource: ChatRepository,
    private val chatInterface: ZDChatInterface,
    private val newChatDataStore: NewChatDataStoreInterface,
    private val savedStateHandle: ZiaNetworkHolder,
) : ViewModelProvider.Factory {

    /**
     * Any class that ZiaChatViewModel cannot satisfy raises IllegalArgumentException instead of
     * returning a model.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches supertypes, so a request for ViewModel itself returns
            // a ZiaChatViewModel; the cast to T is unchecked.
            modelClass.isAssignableFrom(ZiaChatViewModel::class.java) -> {
                ZiaChatViewModel(
                    id,
                    enableSession,
                    integOrgId,
                    sessionDataSource,
                    chatInterface,
                    newChatDataStore,
                    savedStateHandle
                ) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
