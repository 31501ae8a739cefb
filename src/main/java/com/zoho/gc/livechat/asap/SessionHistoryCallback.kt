/*
 * Receives auth headers and loads the given entity's session conversation with the arguments 0 and
 * 50.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.ZDGCSessionEntity

class SessionHistoryCallback(
    private val viewModel: ChatViewModel,
    private val entity: ZDGCSessionEntity
): Function1<HashMap<String, Any>, Unit> {
    override fun invoke(headers: HashMap<String, Any>) {
        viewModel.loadConversation(entity.sessionId, headers, 0, 50)
    }
}
