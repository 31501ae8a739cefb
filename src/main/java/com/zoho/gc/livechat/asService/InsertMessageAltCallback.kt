/*
 * Receives a header map and forwards it, with the message's chat and the held params, to the view
 * model's sendRequest.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message

class InsertMessageAltCallback(
    private val viewModel: GCChatViewModel,
    private val message: Message,
    private val params: HashMap<String, Any>,
) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(it: HashMap<String, Any>) {
        val chat = message.chat
        viewModel.sendRequest(chat, params, it)
    }
}
