/*
 * Handles the server reply to a sent chat by parsing the returned body into a message for the view
 * model's current session and app. It then writes that message over the stored chat with the
 * original message id, on the IO dispatcher.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.livechat.network.ResultCallback
import app.chat2.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Hashtable

class ChatSendCallback(private val viewModel: ChatViewModel, private val chat: Chat): ResultCallback<Hashtable<String, Any>> {
    override fun onResult(response: Response<Hashtable<String, Any>>) {
        response.body()?.let { result ->
            val message = ChatUtils.parseMessage(result as Hashtable<String, Any?>, viewModel.currentSessionId, viewModel.appId)
            CoroutineScope(viewModel.ioDispatcher).launch {
                // Keying by the sent chat's id replaces the local copy instead of adding a second
                // one. The new scope has no parent, so this write is not cancelled along with the
                // view model.
                viewModel.newChatDataStore.updateChat(message, chat.messageId)
            }
        }

        // This runs even when the body is null, so the loading flag is cleared for empty replies
        // too.
        viewModel.loading.value = false
    }
}
