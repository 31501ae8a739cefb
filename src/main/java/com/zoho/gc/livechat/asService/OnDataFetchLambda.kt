/*
 * Answers an "isInputValid" query about a stored message by passing {"isValid": Boolean} to the
 * callback on the main dispatcher. The message's layouts decide what kind of answer it expects.
 * The chat layouts are then checked for that kind: an attachment needs a selected card whose value
 * has "attachmentId", a choice needs any selected card, and an input needs a value that passes
 * GCBaseViewModel.getValidationMessage. The callback never runs for an unknown message id, for any
 * other action, or when no layout matches.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zoho.gc.livechat.GCBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

fun OnDataFetchLambda(viewModel: GCChatViewModel, messageId: String, action: String, chatId: String, callback : (HashMap<String, Any>) -> Unit){
    val message = viewModel.newChatDataStore.findMessage(messageId)
    message?.let {message ->
        val chat = message.chat
        val cards =  message.chatLayouts
        val layouts = message.layouts

        if(action == "isInputValid") {
            var layoutId = ""
            var cardType = ""
            var layoutType = ""
            // Work out which kind of answer the message expects from its layouts
            layouts.forEach {
                when (it.type) {
                    "INPUT" -> {
                        layoutId = it.id
                        layoutType = JSONObject(it.content).getString("type")
                        cardType = if(layoutType == "FILE") "attachment" else "input"
                    }

                    "BUTTON","CARD","EMOJI","IMAGE","AUDIO","VIDEO","URL_BUTTON" -> {
                        if (it.id != "Skip") {
                            cardType = "choice"
                        }
                    }
                    else -> {
                    }
                }
            }

            // If cardType is still empty, no branch matches and the caller gets no answer.
            when(cardType){
                "attachment" ->{
                    val selectedCard = cards.filter {
                        it.isSelected
                    }.firstOrNull()
                    selectedCard?.let {
                        // The selected card's value is parsed as a JSON object. Only the presence
                        // of the "attachmentId" key matters, not its value.
                        val valueMap = Gson().fromJson(it.value, HashMap::class.java) as HashMap<String, Any>?
                        val isValid = hashMapOf<String, Any>("isValid" to (valueMap?.containsKey("attachmentId") == true))
                        // Callbacks go through viewModelScope, so they are dropped once the view
                        // model's scope has been cancelled.
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            callback.invoke(isValid)
                        }
                    } ?: run {
                        val isValid = hashMapOf<String, Any>("isValid" to false)
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            callback.invoke(isValid)
                        }
                    }
                }

                "choice" -> {
                    val selectedChoiceCard = cards.any{
                        it.isSelected
                    }
                    val isValid = hashMapOf<String, Any>("isValid" to selectedChoiceCard)
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        callback.invoke(isValid)
                    }
                }
                "input" -> {
                    val inputCard = cards.find {
                        it.id == layoutId
                    }
                    val value = inputCard?.value ?: ""
                    val validationMessage = GCBaseViewModel.getValidationMessage(layoutType,value)
                    // Elvis binds tighter than the comparison, so this reads ((length ?: 0) > 0)
                    // && no message. A missing card or an empty value gives false, and so does any
                    // validation message.
                    val isLengthValid = inputCard?.value?.length?:0 > 0 && validationMessage.isEmpty()
                    val isValid = hashMapOf<String, Any>("isValid" to isLengthValid)
                    // These events are dispatched at once on the calling thread, so they happen
                    // before the posted callback runs.
                    if(validationMessage.isNotEmpty()) {
                        val errorData = hashMapOf<String, Any>("errorMessage" to validationMessage)
                        viewModel.dispatchEvent(
                            chatId,
                            messageId,
                            "onLengthValidationError",
                            errorData
                        )
                    }
                    else if(chat.status == "LENGTH_VALIDATION_ERROR"){
                        viewModel.dispatchEvent(
                            chatId,
                            messageId,
                            "noError",
                            HashMap<String, Any>()
                        )
                    }


                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        callback.invoke(isValid)
                    }
                }
            }

        }
    }
}
