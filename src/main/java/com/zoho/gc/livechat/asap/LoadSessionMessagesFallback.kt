/*
 * Like LoadSessionMessages, loads the session's conversation from offset 0 with a limit of 50,
 * passing along the given data.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.ZDGCSessionEntity

class LoadSessionMessagesFallback(
    val viewModel: ChatViewModel,
    val session: ZDGCSessionEntity
) : (HashMap<String, Any>) -> Unit {

    override fun invoke(data: HashMap<String, Any>) {
        viewModel.loadConversation(session.sessionId, data, 0, 50)
    }
}
