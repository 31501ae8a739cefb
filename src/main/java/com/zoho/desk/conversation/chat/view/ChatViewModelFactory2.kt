/*
 * Builds chat and carousel view models for a ViewModelProvider and gives each one the shared data
 * store. The chat model also needs the database, chat id and session id. Supply these through the
 * four-argument constructor or the public properties before create runs. Any other class is
 * rejected with IllegalArgumentException.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.carousel.ZDCarouselViewModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDb

class ChatViewModelFactory2 : ViewModelProvider.Factory {

    var chatDb: ZDChatDb? = null
    var chatId: String? = null
    var sessionId: String? = null

    val dataStore: NewChatDataStoreInterface


    constructor(
        newChatDataStore: NewChatDataStoreInterface
    ) {
        this.dataStore = newChatDataStore

    }

    /**
     * Delegates to the one-argument constructor first, so dataStore is set before the chat fields
     * are assigned.
     */
    constructor(
        chatDb: ZDChatDb?, chatId: String?, sessionId: String?, newChatDataStore: NewChatDataStoreInterface
    ): this(newChatDataStore){
        this.chatDb = chatDb
        this.chatId = chatId
        this.sessionId = sessionId
    }


    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(
                ZDChatViewModel::class.java
            )
        ) {
            // chatDb, chatId and sessionId must all be non-null by this point, or the !! operators
            // throw a NullPointerException.
            return ZDChatViewModel(
                chatDb!!.chatDao(), chatId!!, sessionId!!, dataStore
            ) as T
        }

        if (modelClass.isAssignableFrom(ZDCarouselViewModel::class.java)) {

         return ZDCarouselViewModel(dataStore) as T

        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
