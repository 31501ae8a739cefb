/*
 * Keeps one process-wide list of session-variable maps and sends it to the server for a given
 * session. SessionVariableUpdater builds a Retrofit client against NetworkConfig.serverUrl, posts
 * the list with botId, orgId and sessionId as parameters, and hands the result to
 * SessionVariablesCallback. Callers fill sessionVariables before calling updateSessionVariables.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.ZDGCNewNetworkInterface
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.DomainInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.HashMap

object SessionVariableHolder {
  object SessionVariableUpdater {

    /**
     * JvmStatic lets Java callers call it without going through the object's INSTANCE.
     */
    @JvmStatic
    fun updateSessionVariables(
      context: Context,
      sessionId: String,
      orgId: String,
      gcId: String
    ) {
      val sessionVarHashMap: HashMap<String, Any> = HashMap()
      // The shared list itself is placed in the body map, not a copy taken at call time.
      sessionVarHashMap["sessionVariableValues"] = sessionVariables
      LiveChatNetworkProvider()
      // Read at call time. BotInfoConsumer calls this only when the value is non-empty.
      val serverUrl = NetworkConfig.serverUrl
      val clientBuilder: OkHttpClient.Builder = ZohoNetworkProvider.clientBuilder
      clientBuilder.addInterceptor(DomainInterceptor(serverUrl))
      val okHttpClient = clientBuilder.build()
      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(serverUrl)
      retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
      retrofitBuilder.client(okHttpClient)
      retrofitBuilder.callbackExecutor(ZohoNetworkProvider.callbackExecutor)
      val networkInterface = retrofitBuilder.build().create(ZDGCNewNetworkInterface::class.java)
      val updateCB = SessionVariablesCallback(context)
      val headers: HashMap<String, Any> = HashMap()
      val params: HashMap<String, Any> = HashMap()
      // The gcId argument is sent under the key botId.
      params["botId"] = gcId
      params["orgId"] = orgId
      params["sessionId"] = sessionId
      networkInterface.updateSessionVariables(params, sessionVarHashMap, headers)
        .enqueue(updateCB)
    }
  }

  /**
   * A mutable JvmField, so Java code can reassign it or add to it directly. Every later update
   * sends whatever it holds at that time.
   */
  @JvmField
  var sessionVariables: ArrayList<HashMap<String, Any>> = arrayListOf()
}
