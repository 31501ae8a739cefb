/*
 * Follows one message in the chat store and filters its layouts against the view model's search
 * query. On each emission an empty query publishes the whole message into both filteredMessages
 * and messages. Any other query keeps only the layout and chat-layout pairs whose extracted text
 * contains it, and publishes the trimmed message into filteredMessages alone. How the text is
 * extracted depends on the layout type: a CARD joins its own text with every TEXT column across
 * its rows.
 */
package com.zoho.desk.conversation.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject

class SearchMessageCoroutine(private val viewModel: ZDViewAllViewModel, private val messageId: String) {
    suspend operator fun invoke() {
        viewModel.chatDataStore.getMessage(messageId).collectLatest { messageList ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                val message = messageList.firstOrNull()
                // A null query does not count as empty here and falls through to the filtering
                // branch.
                if (viewModel.searchQuery.value?.isEmpty() == true) {
                    viewModel.filteredMessages.value = message
                    viewModel.messages.value = message
                } else {
                    message?.let {
                        // Filtering the pairs together keeps layouts and chatLayouts
                        // index-aligned; with query "hi", a BUTTON whose text is "Hi there" is
                        // kept.
                        val filteredLayout = it.combineLayout().filter { pair ->
                            val content = JSONObject(pair.first.content)
                            val text = when (pair.first.type) {
                                "VIDEO" -> {
                                    content.getString("text")
                                }
                                "BUTTON" -> {
                                    content.getString("text")
                                }
                                "CARD" -> {
                                    val stringBuff = StringBuffer()
                                    val dataObject = content.getJSONObject("source")
                                    val rowList = dataObject.getJSONArray("rows")
                                    stringBuff.append(content.getString("text"))
                                    // Column texts are appended with no separator, so a card
                                    // "Menu" with TEXT columns "Tea" and "Milk" yields
                                    // "MenuTeaMilk".
                                    for (rowIndex in 0 until rowList.length()) {
                                        val row = rowList.getJSONObject(rowIndex)
                                        // read but not used
                                        row.getString("arrangement")
                                        val columns = row.getJSONArray("columns")
                                        for (columnIndex in 0 until columns.length()) {
                                            val col = columns.getJSONObject(columnIndex)
                                            if(col.getString("type") == "TEXT") {
                                                stringBuff.append(col.getJSONObject("text").getString("text"))
                                            }
                                        }
                                    }
                                    stringBuff.toString()
                                }
                                "AUDIO" -> content.getString("text")
                                "EMOJI" -> content.getJSONObject("labels").getString("emoji") + " " + content.getString("text")
                                "IMAGE" -> content.getString("text")
                                else -> ""
                            }
                            // The layout text is lowercased but the query is compared as given.
                            text.lowercase().contains(viewModel.searchQuery.value ?: "")
                        }
                        it.layouts = filteredLayout.map { it.first }
                        it.chatLayouts = filteredLayout.map { it.second }
                        viewModel.filteredMessages.value = it
                    }
                }
            }
        }
    }
}
