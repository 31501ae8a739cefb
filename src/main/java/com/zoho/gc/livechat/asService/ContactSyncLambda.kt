package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.util.SessionVariableHolder

/**
 * Takes the auth header map and starts a chat session of the view model (target). (Moved out of
 * the tickets' ContactSyncLambda, where mode 0, the CC contact sync, stays; mode is kept for its
 * callers.)
 */
class ContactSyncLambda(
    private val mode: Int,
    private val target: Any,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val map = p1 as HashMap<*, *>
        val viewModel = target as GCChatViewModel

        val sessionValues = HashMap<String, Any?>()
        sessionValues["sessionVariableValues"] = SessionVariableHolder.sessionVariables
        // Without a network on the view model nothing is sent and no callback runs.
        viewModel.network?.let { network ->
            val callback = SessionResponseCallback(viewModel)
            network.initiate(
                ResponseHandler(kotlinx.coroutines.flow.g_2(viewModel), callback),
                hashMapOf<String, Any?>(
                    (if (viewModel.botMode) "botId" else "flowId") to viewModel.chatId,
                    "orgId" to viewModel.orgId
                ),
                sessionValues,
                map,
            )
        }
    }
}
