package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.ZDGCInfoNetworkInterface
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.RequestInterceptor
import fg.x_2
import rh.a0_2
import java.util.HashMap

class BotInfoConsumer(
  val context: Context,
  val orgId: String,
  val botId: String,
  val baseUrl: String
) : le.b_2<ZDGCSessionEntity> {

  override fun accept(entity: ZDGCSessionEntity) {
    val sessionId = entity.sessionId

    // With a known server URL, session variables are sent straight away. Otherwise bot info is
    // fetched from baseUrl, and the result goes to ServerUrlCallback with the same session, org
    // and bot ids.
    if (NetworkConfig.serverUrl.isNotEmpty()) {
      SessionVariableHolder.SessionVariableUpdater.updateSessionVariables(
        context,
        sessionId,
        orgId,
        botId
      )

    } else {
      LiveChatNetworkProvider()
      val clientBuilder: x_2.a_2 = ZohoNetworkProvider.getClientBuilder()
      clientBuilder.a(RequestInterceptor(baseUrl))
      val okHttpClient = x_2(clientBuilder)
      val retrofitBuilder = a0_2.b_2()
      retrofitBuilder.b(baseUrl)
      retrofitBuilder.a(sh.a_2.c())
      retrofitBuilder.b = okHttpClient
      val network = retrofitBuilder.c().b(ZDGCInfoNetworkInterface::class.java)

      val updateCB = ServerUrlCallback(context, sessionId, orgId, botId)

      val headers: HashMap<String, Any> = HashMap()

      // orgId is the only param sent, and the headers map is left empty.
      val params: HashMap<String, Any> = HashMap()
      params["orgId"] = orgId

      network.getBotInfo(botId, params, headers)
        .y(updateCB)
    }
  }
}
