/*
 * Answers a validation query for one stored message. It finds the message by id and works out from
 * its layouts whether the expected reply is a choice, an attachment or typed input. It then checks
 * the user's current chat layouts and sends {"isValid": Boolean} to the callback on the main
 * dispatcher. For typed input, a non-empty validation message is also sent as an
 * "onValidationError" event carrying the tag and message id. Nothing happens if the message is not
 * found or the action is not "isInputValid".
 */
package com.zoho.gc.livechat.asap

import com.google.gson.Gson
import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.GCBaseViewModel.Companion.getValidationMessage
import kotlinx.coroutines.launch
import org.json.JSONObject

class OnDataFetchValidation(private val viewModel : ChatViewModel ,private val messageId :String ,private val action : String, private val tag :String,
                            private val callback: (HashMap<String, Any>) -> Unit) {

    fun run() {

        viewModel.newChatDataStore.findMessage(messageId)?.let {
            val chat = it.chat
            val chatLayouts = it.chatLayouts
            if (action == "isInputValid") {
                var layoutId = ""
                var type = ""
                var inputType = ""
                var layoutType = ""
                // Each layout overwrites the result, so the last non-Skip layout decides the type.
                // Example: [INPUT of type FILE, BUTTON "Skip"] stays "attachment", while [INPUT of
                // type TEXT, BUTTON "x"] ends as "choice".
                it.layouts.forEach { layout ->
                    layoutType = layout.type
                    when (layoutType) {
                        "CARD" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "BUTTON" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "INPUT" -> {
                            layoutId = layout.id
                            // The layout content must be a JSON object with a "type" string,
                            // otherwise JSONObject or getString throws JSONException.
                            inputType = JSONObject(layout.content).getString("type")
                            type = if(inputType == "FILE") "attachment" else "input"
                        }
                        "IMAGE" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "AUDIO" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "VIDEO" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "EMOJI" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        "URL_BUTTON" -> {
                            type = if(layout.id == "Skip") type else "choice"
                        }
                        else -> {

                        }
                    }
                }

                // If type is still empty, because there are no layouts or only Skip or unknown
                // ones, no branch runs and the callback is never invoked.
                when(type)
                {
                    "choice" -> {
                        // The input is valid as soon as at least one chat layout is marked
                        // selected.
                        val selectedList = chatLayouts.filter { message -> message.isSelected }
                        viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
                            val map  = HashMap<String, Any>()
                            map["isValid"] = selectedList.isNotEmpty()
                            callback(map)
                        }
                    }
                    "attachment" ->{
                        val selectedList = chatLayouts.filter { message -> message.isSelected }
                        selectedList.firstOrNull()?.let { selectedItem ->
                            val map = Gson().fromJson(selectedItem.value, HashMap::class.java)
                            viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
                                val attachmentMap  = HashMap<String, Any>()
                                attachmentMap["isValid"] = map?.containsKey("attachmentId") == true
                                callback(attachmentMap)
                            }
                        } ?: kotlin.run {
                            viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
                                val attachmentMap  = HashMap<String, Any>()
                                attachmentMap["isValid"] = false
                                callback(attachmentMap)
                            }
                        }
                    }
                    "input" -> {
                        // This is the value of the chat layout whose id matches the INPUT layout,
                        // or "" if none matches.
                        val value =  chatLayouts.firstOrNull { chatlayout->
                            chatlayout.id == layoutId
                        }?.value ?: ""
                        val errorMessage = getValidationMessage(inputType,value )
                        // An empty or missing value is invalid even when the validator returns no
                        // error. A non-empty value is valid only when errorMessage is empty.
                        val isValid = if(chatLayouts.firstOrNull { chatlayout->
                                chatlayout.id == layoutId
                            }?.value?.isNotEmpty() == true)
                        {
                            errorMessage.isEmpty()
                        } else false
                        val map = hashMapOf<String, Any>(Pair("isValid",isValid ))
                        if(errorMessage.isNotEmpty()) {
                            val errorMsg = hashMapOf<String, Any>(Pair("errorMessage",errorMessage ))
                            // The error event is dispatched right away, before the callback is
                            // queued on the main dispatcher.
                            viewModel.dispatchEvent(tag, messageId,"onValidationError",
                                errorMsg)
                        }
                        viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
                            callback(map)
                        }
                    }
                }
            }
        }
    }
}
