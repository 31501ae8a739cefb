/*
 * Holds the state of a single-message screen: the loaded message, the message filtered by search,
 * and the current query. A SearchMessageCoroutine job feeds all three and is replaced on each new
 * search. Button selections are recorded by changing the chat layouts' isSelected flags and
 * writing them back to the store on the IO dispatcher.
 */
package com.zoho.desk.conversation.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class ZDViewAllViewModel(newChatDataStore: NewChatDataStoreInterface): ViewModel() {

    val chatDataStore: NewChatDataStoreInterface = newChatDataStore

    fun submitSelection(messageId: String, requestData: HashMap<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            chatDataStore.findMessage(messageId)?.let {
                it.chat
                val chatLayouts = it.chatLayouts
                val layouts = it.layouts
                // isSelected carries the current state, so negating it toggles; a missing key
                // gives "null", which reads as false and so becomes true.
                val isSelect = requestData["isSelected"].toString().toBoolean().not()
                val buttonId = requestData["buttonId"].toString()

                layouts.forEachIndexed { index, layout ->
                    when(layout.type) {
                        "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                            val buttonObject = JSONObject(layout.content)
                            if(buttonObject.getString("action") == "REPLY") {
                                // REPLY buttons act like radio buttons: only the one matching
                                // buttonId can end up selected, and every other REPLY layout is
                                // cleared.
                                chatLayouts[index].isSelected = chatLayouts[index].id == buttonId && isSelect
                            } else if(buttonObject.getString("action") == "SELECT") {
                                // SELECT buttons toggle on their own; non-matching ones keep their
                                // state.
                                if (chatLayouts[index].id == buttonId) {
                                    chatLayouts[index].isSelected = isSelect
                                }
                            }
                        }
                    }
                }

                chatDataStore.updateChatLayout(chatLayouts)

            }
        }
    }


    val messages = MutableLiveData<Message?>()
    val filteredMessages = MutableLiveData<Message?>()
    val searchQuery = MutableLiveData<String>("")

    private var search: Job? = null

    /** Loads the message: the whole of it into [messages] and, unfiltered, into [filteredMessages]. */
    fun loadMessage(messageId: String) = searchMessage(messageId, "")

    /** Keeps the message's layouts whose text holds [query] in [filteredMessages], as the store changes. */
    fun searchMessage(messageId: String, query: String) {
        searchQuery.value = query
        // Cancelling the previous job stops its flow collection, so only the latest query
        // publishes results.
        search?.cancel()
        search = viewModelScope.launch(Dispatchers.IO) { SearchMessageCoroutine(this@ZDViewAllViewModel, messageId)() }
    }
}
