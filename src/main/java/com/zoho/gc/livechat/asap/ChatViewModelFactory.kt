/*
 * Builds ChatViewModel for ViewModelProvider. It passes the constructor values through, adds a
 * fixed product string and the IO and Main dispatchers, and rejects any other requested class.
 */
package com.zoho.gc.livechat.asap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.gc.livechat.database.ZDGCDatabaseTag
import kotlinx.coroutines.Dispatchers
import chat.session.SessionErrorHandler

class ChatViewModelFactory(
    private val appId: String,
    private val integOrgId: String,
    private val domain: String,
    private val database: ZDGCDatabaseTag,
    private val localDataStore: ZDChatLocalDataStore,
    private val chatDataStore: NewChatDataStoreInterface,
    private val scope: SessionErrorHandler
): ViewModelProvider.Factory {

    /**
     * Fixed product value given to every ChatViewModel this factory creates.
     */
    private val product: String = "ZOHO_DESK"
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself. The
        // unchecked cast to T holds because the created object is a ChatViewModel.
        return if (modelClass.isAssignableFrom(ChatViewModel::class.java)) {
            ChatViewModel(appId, integOrgId, product, domain, database, localDataStore, chatDataStore, scope, Dispatchers.IO, Dispatchers.Main) as T
        } else {
            // Thrown for any class to which ChatViewModel cannot be assigned.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
