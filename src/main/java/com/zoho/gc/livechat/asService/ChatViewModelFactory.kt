/*
 * Builds GCChatViewModel instances for ViewModelProvider and passes on every constructor value
 * this factory holds. Requests for any other ViewModel class are rejected with an exception.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatInterface
import com.zoho.gc.livechat.database.ZDGCDatabaseTag

/**
 * Custom factory class for view model
 */
class ChatViewModelFactory(private val id: String,
                    private val enabled: Boolean,
                    private val integOrgId: String,
                    private val domain: String,
                    private val  chatDatabase: ZDGCDatabaseTag,
                    private val zdChat: ZDChatInterface,
                           private val newChatDataStore: NewChatDataStoreInterface,
                    private val remoteDataProvider: GCChatFragment.NetworkServiceCreator): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom lets a request for GCChatViewModel, or for any supertype of it, get a
        // new GCChatViewModel, and the unchecked cast below relies on this check.
        return if (modelClass.isAssignableFrom(GCChatViewModel::class.java)) {
            GCChatViewModel(id,enabled,integOrgId,domain,chatDatabase,zdChat,newChatDataStore,remoteDataProvider) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
