/*
 * Gets the header map from the auth fetch and passes it to sendRequest along with the message's
 * chat and the params.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message

class InsertMessageSecondCallback(
    private val viewModel: GCChatViewModel,
    private val message: Message,
    private val params: HashMap<String, Any>,
) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(it: HashMap<String, Any>) {
        val chat = message.chat
        viewModel.sendRequest(chat, params, it)
    }
}
