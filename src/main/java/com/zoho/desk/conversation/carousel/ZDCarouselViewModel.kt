/*
 * Holds observable carousel state and runs data-store work on the IO dispatcher. loadMessage
 * collects a message stream into messageData, and updateChatLayout launches
 * UpdateChatLayoutCoroutine with the changed layouts. Nothing here assigns layoutsData or
 * positionData.
 */
package com.zoho.desk.conversation.carousel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.pojo.ChatLayout
import kotlinx.coroutines.CoroutineScope
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ZDCarouselViewModel(@JvmField val dataStore: NewChatDataStoreInterface):ViewModel() {

    val layoutsData = MutableLiveData<ArrayList<Layout>>()
    val positionData = MutableLiveData<Int>()
    val messageData = MutableLiveData<Message>()

    fun loadMessage(messageId:String){
        viewModelScope.launch (Dispatchers.IO){
            val message = dataStore.getMessage(messageId)
            // Each emission is a list. Its first message, or null when the list is empty, is
            // posted on Main because LiveData.value may only be set on the main thread. Collection
            // lasts as long as viewModelScope.
            message.collect {
                viewModelScope.launch(Dispatchers.Main) {
                    messageData.value = it.firstOrNull()
                }
            }
        }
    }

    /** Stores the page's selection change. */
    fun updateChatLayout(chatLayouts: List<ChatLayout>) {
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch(Dispatchers.IO, block = UpdateChatLayoutCoroutine(this, chatLayouts, null) as suspend CoroutineScope.() -> Unit)
    }
}
