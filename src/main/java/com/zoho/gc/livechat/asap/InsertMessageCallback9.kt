/*
 * Takes fetched auth headers and passes them, with the stored map, to the view model's sendChat
 * for the message's chat.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message

class InsertMessageCallback9(private val viewModel: ChatViewModel, private val message: Message, private val map: HashMap<String, Any?>) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(authHeaders: HashMap<String, Any>) {
        viewModel.sendChat(message.chat, map, authHeaders)
    }
}
