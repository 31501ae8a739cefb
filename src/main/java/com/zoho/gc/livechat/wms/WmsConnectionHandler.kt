/*
 * Connection handler for the wms messaging socket. On connect it passes a LoadSessionMessages,
 * built from the bound view model and entity, to GCBaseViewModel.fetchAuthHeaders. On reconnect it
 * passes LoadSessionMessagesFallback instead. The host is derived from domainUrl, and the
 * subdomain is fixed as wms. The remaining overrides only delegate to super.
 */
package com.zoho.gc.livechat.wms

import com.zoho.gc.gc_base.Logger
import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.asap.ChatSessionBinding
import com.zoho.gc.livechat.asap.LoadSessionMessages
import com.zoho.gc.livechat.asap.LoadSessionMessagesFallback
import com.zoho.messenger.api.handler.ConnectionHandler
import java.util.Hashtable
import java.util.regex.Pattern

class WmsConnectionHandler(private val chatInterface: ChatSessionBinding, private val domainUrl: String): ConnectionHandler() {
  override fun onBeforeconnect() {
    super.onBeforeconnect()
  }

  /**
   * Runs after super.onConnect, so the base handler's connect handling comes before the message
   * load is started.
   */
  override fun onConnect(connectionId: String?, clientId: String?, userId: String?, url: String?, region: String?, metaData: Hashtable<*, *>?) {
    super.onConnect(connectionId, clientId, userId, url, region, metaData)
    GCBaseViewModel.fetchAuthHeaders(LoadSessionMessages(chatInterface.viewModel, chatInterface.entity))
  }

  override fun onDisconnect(clean: Boolean) {
    super.onDisconnect(clean)
  }

  override fun onLog(logMessage: String?) {
    super.onLog(logMessage)
  }

  override fun onNetworkUp() {
    super.onNetworkUp()
  }

  override fun onOpen() {
    super.onOpen()
  }

  override fun getDomain(): String? {
    val fe = domainUrl
    // An empty URL is logged and replaced by a fixed default host.
    var host = if (fe.isNullOrEmpty()){
      Logger.checkAndLogMessage("Url passed for PEX is empty")
      "messaging.example"
    } else {
      fe.substring(fe.indexOf(".", 0, false)+1, fe.length)
    }
    var p = Pattern.compile("/")
    host = p.matcher(host).replaceAll("")
    return host
  }

  override fun getSubDomain(): String? {
    return "wms"
  }

  override fun onReconnect() {
    super.onReconnect()
    GCBaseViewModel.fetchAuthHeaders(LoadSessionMessagesFallback(chatInterface.viewModel, chatInterface.entity))
  }
}
