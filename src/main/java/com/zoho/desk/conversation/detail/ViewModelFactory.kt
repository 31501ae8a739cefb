/*
 * Lets the lifecycle library build a ZDViewAllViewModel wired to the given chat store; a requested
 * class that is neither ZDViewAllViewModel nor one of its supertypes is rejected with
 * IllegalArgumentException.
 */
package com.zoho.desk.conversation.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface

class ViewModelFactory(newChatDataStore: NewChatDataStoreInterface) : ViewModelProvider.Factory {
    private val chatDataStore: NewChatDataStoreInterface = newChatDataStore

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ZDViewAllViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ZDViewAllViewModel(chatDataStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
