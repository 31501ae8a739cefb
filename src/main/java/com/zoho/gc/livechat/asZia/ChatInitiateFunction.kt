/*
 * Invoked with the auth header map, this starts a chat session through one of two services, chosen
 * by kind. Kind 1 treats receiver as a ZiaChatViewModel and posts the session variables with the
 * bot or flow id and the org id. Every other kind treats receiver as a ChatViewModel and posts the
 * view model's language with the app id, integration org id and type, and action "initiate". Both
 * branches enqueue the call with a ResponseHandler that pairs an error callback with a success
 * listener.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.gc.livechat.asZia.network.ZiaNetworkHolder
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.livechat.asap.SessionErrorListener
import com.zoho.gc.livechat.asap.SessionFetchCallback
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface
import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.util.SessionVariableHolder

/**
 * Callback taking the auth header map: kind 1 starts a Zia chat, any other kind starts an ASAP
 * chat.
 */
class ChatInitiateFunction(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // Any argument that is not a HashMap throws ClassCastException.
        val map = p1 as HashMap<String, Any?>
        when (kind) {
            1 -> {
                val viewModel = receiver as ZiaChatViewModel
                val body = HashMap<String, Any?>()
                body["sessionVariableValues"] = SessionVariableHolder.sessionVariables
                val listener = SessionResponseListener(viewModel)
                // Zia initiate failures are only logged, and SessionResponseListener takes the
                // success.
                val callback = ErrorCallback { Logger.checkAndLogMessage("Chat initiate failed: " + it.message) }
                val handler = ResponseHandler(callback, listener)
                val params = HashMap<String, Any?>()
                // Only one id key is sent. It is chosen by isBot, and both keys carry the bot or flow id.
                params[if (viewModel.isBot) "botId" else "flowId"] = viewModel.id
                params["orgId"] = viewModel.integOrgId
                // remoteDataHandler must be a ZiaNetworkHolder to reach the Zia network interface,
                // or this cast throws.
                val repository = viewModel.remoteDataHandler as ZiaNetworkHolder
                repository.networkInterface.initiateChat(params, body, map).enqueue(handler)
            }

            else -> {
                val viewModel = receiver as ChatViewModel
                val body = HashMap<String, Any?>()
                // The body nests the language as {"preferences": {"language": ...}}.
                val preferences = HashMap<String, Any?>()
                preferences["language"] = viewModel.language
                body["preferences"] = preferences
                val listener = SessionFetchCallback(viewModel)
                // Unlike the Zia branch, ASAP errors go to a listener that holds the view model.
                val callback = SessionErrorListener(viewModel)
                val handler = ResponseHandler(callback, listener)
                val repository = viewModel.remoteDataHandler
                val appId = viewModel.appId
                val integOrgId = viewModel.integOrgId
                val integOrgType = viewModel.integOrgType
                val params = HashMap<String, Any?>()
                params["appId"] = appId
                params["integOrgId"] = integOrgId
                params["integOrgType"] = integOrgType
                params["action"] = "initiate"
                (repository.target as ZDASAPGCNetworkInterface).initiateChat(params, body, map).enqueue(handler)
            }
        }
    }
}
