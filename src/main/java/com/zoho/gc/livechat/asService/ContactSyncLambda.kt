/*
 * Invoked with the auth header map, this casts target to GCChatViewModel. When the view model has
 * a network, it calls initiate with the bot or flow id and the org id as parameters, the stored
 * session variables as the body, and the given headers. SessionResponseCallback handles success,
 * and failures are only logged.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.gc_base.Logger
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.util.SessionVariableHolder

/**
 * Takes the auth header map and starts the guided chat's session with the stored session
 * variables.
 */
class ContactSyncLambda(
    private val mode: Int,
    private val target: Any,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // An argument that is not a HashMap throws ClassCastException here.
        val map = p1 as HashMap<String, Any>
        val viewModel = target as GCChatViewModel

        val sessionValues = HashMap<String, Any>()
        sessionValues["sessionVariableValues"] = SessionVariableHolder.sessionVariables
        // With no network nothing is sent and nothing is logged.
        viewModel.network?.let { network ->
            val callback = SessionResponseCallback(viewModel)
            network.initiate(
                ResponseHandler(ErrorCallback { Logger.checkAndLogMessage("Chat initiate failed: " + it.message) }, callback),
                hashMapOf<String, Any>(
                    (if (viewModel.botMode) "botId" else "flowId") to viewModel.id,
                    "orgId" to viewModel.integOrgId
                ),
                sessionValues,
                map,
            )
        }
    }
}
