/*
 * Once auth headers are fetched, loads conversation chatId with sinceId, always passing the fixed
 * value 50.
 */
package com.zoho.gc.livechat.asap

class ChatPollCallback(private val viewModel: ChatViewModel, private val chatId: String, private val sinceId: Long) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(authHeaders: HashMap<String, Any>) {
        viewModel.loadConversation(chatId, authHeaders, sinceId, 50L)
    }
}
