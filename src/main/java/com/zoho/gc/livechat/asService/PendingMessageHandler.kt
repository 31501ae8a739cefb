/*
 * Wraps sendRequest as a one-argument callback that can be passed where headers arrive later. It
 * holds the view model, the message and the params, and when invoked with headers it sends the
 * message's chat.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message

class PendingMessageHandler(
    private val viewModel: GCChatViewModel,
    private val message: Message,
    private val params: HashMap<String, Any>
) :
    Function1<HashMap<String, Any>, Unit> {
    override fun invoke(headers: HashMap<String, Any>) {
        viewModel.sendRequest(message.chat, params, headers)
    }

}
