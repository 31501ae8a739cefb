/*
 * Turns a fetched history page into messages, publishes them as history on the main dispatcher and
 * saves them on the IO dispatcher, while also relaying the session's latest stored messages to the
 * view model; the two IO launches run concurrently.
 */
package com.zoho.gc.livechat.asap

import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCConversation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.chat2.ChatUtils
import retrofit2.Response

class ConversationResponseHandler(
    val viewModel: ChatViewModel,
    val offset: Long,
    val limit: Long,
    val conversationId: String
) : ResultCallback<ZDGCConversation> {

    override fun onResult(it: Response<ZDGCConversation>) {
        val list = ArrayList<Message>()
        // With no body the list stays empty and history is not set, though the insert below still
        // receives the empty list.
        it.body()?.let {
            it.data.forEach {
                list.add(ChatUtils.parseMessage(it, conversationId, viewModel.appId))
            }
            CoroutineScope(viewModel.mainDispatcher)
                .launch { viewModel.historyLiveData.value = list }
        }
        viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
            // Collects for as long as the view model scope lives, and empty emissions are skipped.
            viewModel.newChatDataStore.getLastMessage(viewModel.currentSessionId, viewModel.appId).collectLatest {
                if (it.isNotEmpty()) {
                    viewModel.messageLiveData.postValue(it.first())
                    viewModel.messageListLiveData.postValue(ArrayList<Message>().also { list ->
                        list.addAll(it)
                    })
                }
            }
        }
        viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
            val lastMessage = viewModel.newChatDataStore.fetchLastMessage(viewModel.currentSessionId, viewModel.appId).firstOrNull()
            list?.let { messageList ->
                if (messageList.isNotEmpty()) {
                    // Only for the first page (offset 0, limit 50), a last fetched message whose
                    // index matches the stored last message is dropped, so it is not inserted
                    // again.
                    if ((messageList.last().chat.index == lastMessage?.chat?.index) && offset == 0L && limit == 50L) {
                        messageList.removeAt(messageList.lastIndex)
                    }
                }
                viewModel.newChatDataStore.insertMessages(messageList)
            }
        }
    }
}
