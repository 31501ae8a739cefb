/*
 * Answers an "isInputValid" check for one stored message. It works out what kind of reply the
 * message's layouts expect, then tests the captured chat layouts against that kind. run looks up
 * the message in newChatDataStore and picks "input", "choice" or "attachment" from its layouts. It
 * then passes a map holding a single "isValid" boolean to callback on the main dispatcher. A
 * failed input check also dispatches an "onValidationError" event. If the message is missing,
 * validationType is any other value, or no layout matches, callback is never invoked.
 */
package com.zoho.gc.livechat.asZia

import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.GCBaseViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * sessionId is used only for the validation error event, while messageId both finds the message
 * and tags that event.
 */
class OnDataFetchValidationCoroutine(
    private val viewModel: ZiaChatViewModel,
    private val messageId: String,
    private val validationType: String,
    private val sessionId: String,
    private val callback: (HashMap<String, Any?>) -> Unit
) {
    fun run() {
        // A null result skips everything below, so callback is not called.
        val message = viewModel.newChatDataStore.findMessage(messageId)
        
        message?.let {

            val chat = it.chat
            val chatLayouts = it.chatLayouts
            val layouts = it.layouts

            if (validationType == "isInputValid") {
                var inputType = ""
                var inputInnerType = ""
                var inputLayoutId = ""

                // Every layout is visited and later matches overwrite earlier ones, so order
                // decides the type: an INPUT of type FILE followed by a BUTTON "Yes" yields
                // "choice", while the reverse order yields "attachment".
                for (layout in layouts) {
                    when (layout.type) {
                        "INPUT" -> {
                            inputLayoutId = layout.id
                            // getString throws if the content is not JSON or has no "type" key.
                            val innercontent = JSONObject(layout.content)
                            inputInnerType = innercontent.getString("type")
                            if (inputInnerType == "FILE") {
                                inputType = "attachment"
                            } else {
                                inputType = "input"
                            }
                        }
                        "URL_BUTTON",
                        "CARD",
                        "AUDIO",
                        "EMOJI",
                        "IMAGE",
                        "VIDEO",
                        "BUTTON" -> {
                            // A layout with id "Skip" does not count as a choice, so a lone Skip
                            // button leaves the type as it was.
                            if (layout.id != "Skip") {
                                inputType = "choice"
                            }
                        }
                    }
                }

                // An empty inputType matches no branch, so callback is not called.
                when (inputType) {
                    "input" -> {
                        val lastCapturedValue =
                            chatLayouts.find { it.id == inputLayoutId }?.value ?: ""
                        val errorMessage = GCBaseViewModel.getValidationMessage(
                            inputInnerType,
                            lastCapturedValue
                        )
                        val layout = chatLayouts.find { it.id == inputLayoutId }
                        // Valid only when the INPUT layout has a non-empty captured value and no
                        // validation message came back: value "abc" with message "" gives true,
                        // and value "" gives false.
                        val data = hashMapOf<String, Any?>("isValid" to (layout != null && layout.value != null && layout.value!!.isNotEmpty() && errorMessage.isEmpty()))
                        
                        if (errorMessage.isNotEmpty()) {
                            viewModel.dispatchEvent(
                                this.sessionId, messageId, "onValidationError",
                                hashMapOf("errorMessage" to errorMessage)
                            )
                        }
                        
                        // callback runs on the main thread whichever thread called run.
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            callback(data)
                        }
                    }

                    "choice" -> {
                        // Any selected chat layout counts; which one is selected is not checked.
                        val hasSelectedChoice = chatLayouts.any { it.isSelected }
                        val data = hashMapOf<String, Any?>("isValid" to hasSelectedChoice)
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            callback(data)
                        }
                    }

                    "attachment" -> {
                        // Only the first selected layout is examined, and its value must be JSON
                        // that Gson can read into a map.
                        val selectedAttachment = chatLayouts.find { it.isSelected }
                        if (selectedAttachment != null) {
                            val attachmentData = Gson().fromJson(
                                selectedAttachment.value,
                                HashMap::class.java
                            )

                            // Valid only if the parsed map has an "attachmentId" key; a null parse
                            // result gives false.
                            val data = hashMapOf<String, Any?>(
                                "isValid" to (attachmentData?.containsKey("attachmentId") == true)
                            )
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                callback(data)
                            }
                        } else {
                            val data = hashMapOf<String, Any?>("isValid" to false)
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                callback(data)
                            }
                        }
                    }
                }
            }
        }
    }
}
