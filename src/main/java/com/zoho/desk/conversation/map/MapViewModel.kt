/*
 * Holds the message and map location for a map screen, and hands reads and writes of chat data to
 * background coroutines. Each public call launches its work on the IO dispatcher inside
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared. Observers receive
 * results through messages.
 */
package com.zoho.desk.conversation.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MapViewModel(@JvmField val dataStore:NewChatDataStoreInterface): ViewModel() {
    @JvmField val messages=MutableLiveData<Message>()
    var location: LatLng?=null

    /** Loads the message whose location input the map edits into [messages]. */
    fun getMessage(messageId: String) {
        // The coroutine object is cast to the block type that launch expects, and the compiler
        // does not check this cast.
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch(Dispatchers.IO, block = GetMessageCoroutine(this, messageId, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Stores the edited chat layouts. */
    fun updateChatLayout(chatLayouts: List<ChatLayout>) {
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch(Dispatchers.IO, block = UpdateChatLayoutCoroutine(this, chatLayouts, null) as suspend CoroutineScope.() -> Unit)
    }
}
