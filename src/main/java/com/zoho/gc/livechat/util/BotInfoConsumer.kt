/*
 * Reacts to each emitted session entity by getting session variables sent for that session. If
 * NetworkConfig.serverUrl is already set, it hands off to SessionVariableUpdater straight away.
 * Otherwise it builds a Retrofit client for baseUrl, asks for the bot info of botId and passes the
 * response, together with the session ids, to ServerUrlCallback.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.ZDGCInfoNetworkInterface
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.DomainInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import io.reactivex.functions.Consumer
import java.util.HashMap

class BotInfoConsumer(
  val context: Context,
  val orgId: String,
  val botId: String,
  val baseUrl: String
) : Consumer<ZDGCSessionEntity> {

  override fun accept(entity: ZDGCSessionEntity) {
    val sessionId = entity.sessionId

    // A non-empty server URL lets the bot-info request be skipped entirely.
    if (NetworkConfig.serverUrl.isNotEmpty()) {
      SessionVariableHolder.SessionVariableUpdater.updateSessionVariables(
        context,
        sessionId,
        orgId,
        botId
      )

    } else {
      LiveChatNetworkProvider()
      val clientBuilder: OkHttpClient.Builder = ZohoNetworkProvider.clientBuilder
      // The interceptor is added to the builder taken from ZohoNetworkProvider.clientBuilder, not
      // to a fresh builder.
      clientBuilder.addInterceptor(DomainInterceptor(baseUrl))
      val okHttpClient = clientBuilder.build()
      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(baseUrl)
      retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
      retrofitBuilder.client(okHttpClient)
      // Callbacks run on the provider's shared callback executor, not on Retrofit's default
      // executor.
      retrofitBuilder.callbackExecutor(ZohoNetworkProvider.callbackExecutor)
      val network = retrofitBuilder.build().create(ZDGCInfoNetworkInterface::class.java)

      // Receives the bot-info response along with the context, sessionId, orgId and botId that
      // this entity supplied.
      val updateCB = ServerUrlCallback(context, sessionId, orgId, botId)

      // Sent empty; only orgId goes in the request parameters.
      val headers: HashMap<String, Any> = HashMap()

      val params: HashMap<String, Any> = HashMap()
      params["orgId"] = orgId

      network.getBotInfo(botId, params, headers)
        .enqueue(updateCB)
    }
  }
}
