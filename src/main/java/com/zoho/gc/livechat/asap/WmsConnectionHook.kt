/*
 * Connects the chat session to the messaging service, either as an anonymous user or with a
 * received token. Both paths store the session id as the shared WmsConfig2 state, enable chat and
 * presence features, and register a connection handler bound to the session binding and domain.
 * They connect only if the session is not already connected, then register a ChatMessageHandler. A
 * token failure falls back to the guest path, so a connection is attempted either way.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.livechat.wms.WmsConfig2
import com.zoho.gc.livechat.wms.WmsConnectionHandler
import com.zoho.messenger.api.PEXLibrary
import com.zoho.messenger.api.ZohoMessenger
import com.zoho.messenger.api.config.WmsConfig
import com.zoho.wms.common.WmsService
import com.zoho.wms.common.exception.WMSCommunicationException
import com.zoho.wms.common.pex.PEXException
import com.zoho.wms.common.pex.credentials.OauthToken
import com.zoho.wms.common.pex.credentials.PEXCredentials
import com.zoho.wms.common.pex.credentials.WMSAnnonUser
import java.util.Hashtable

class WmsConnectionHook(
    private val viewModel: ChatViewModel,
    private val connectionCallback: ChatSessionBinding
): ZDChatCallback.ZDTokenHook {

    override fun goAsGuest() {
            WmsConfig2.instance.state = viewModel.sessionId
            val wmsService = WmsService("IM")
            val wmsConfig = WmsConfig()
            wmsConfig.enableChat()
            wmsConfig.enableChatPresence()
            wmsConfig.enableOrgPresence()
            wmsConfig.enablePersonalPresence()
            // The handler is set again on every call, even when the session is already connected.
            PEXLibrary.setConnectionHandler(viewModel.sessionId, WmsConnectionHandler(connectionCallback, viewModel.domain))

            try {
                // Skips connect when this session id is already connected, so repeated calls do
                // not open another connection.
                if(!PEXLibrary.isConnected(viewModel.sessionId)){
                    // The session id serves as both the anonymous credential and its user name.
                    val annonUser: PEXCredentials = WMSAnnonUser(viewModel.sessionId)
                    annonUser.setUserName(viewModel.sessionId)
                    PEXLibrary.connect(viewModel.sessionId, null, annonUser, wmsService, wmsConfig, Hashtable<Any, Any>())
                }
            } catch (e : PEXException){
                Logger.checkAndLogMessage(e.message.toString() + "PEX EXCEPTION ")
            } catch (e: WMSCommunicationException) {
                Logger.checkAndLogMessage(e.message.toString() + "WMSCommunicationException ")
            }
            // Reached whether connect succeeded, failed or was skipped.
            ZohoMessenger.setMessageHandler(viewModel.sessionId, ChatMessageHandler(viewModel))
    }

    override fun onTokenReceived(token: String) {
        WmsConfig2.instance.state = viewModel.sessionId
        val wmsService = WmsService("IM")
        val wmsConfig = WmsConfig()
        wmsConfig.enableChat()
        wmsConfig.enableChatPresence()
        wmsConfig.enableOrgPresence()
        wmsConfig.enablePersonalPresence()
        // The token is wrapped with 0 as its second argument and given fixed basic user scope and
        // READ operation scope.
        val token1 = OauthToken(token, 0)
        token1.setUserscope("basic")
        token1.setOprscope("READ")
        PEXLibrary.setConnectionHandler(viewModel.sessionId, WmsConnectionHandler(connectionCallback, viewModel.domain))
        try {
            if(!PEXLibrary.isConnected(viewModel.sessionId)){
                // The WmsConfig2 state holds the same session id set at the start of this method.
                PEXLibrary.connect(WmsConfig2.instance.state, null, token1, wmsService, wmsConfig, Hashtable<Any, Any>())
            }
        } catch (e : PEXException){
            Logger.checkAndLogMessage(e.message.toString() + "PEX EXCEPTION ")
        } catch (e: WMSCommunicationException) {
            Logger.checkAndLogMessage(e.message.toString() + "WMSCommunicationException ")
        }
        ZohoMessenger.setMessageHandler(viewModel.sessionId, ChatMessageHandler(viewModel))
    }

    override fun onFailed(exception: Exception) {
        // The connection still goes ahead, as a guest's.
        goAsGuest()
    }
}
