package com.zoho.gc.livechat.asService

import androidx.fragment.app.Fragment
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.ChatNetworkService
import com.zoho.gc.livechat.asService.network.GcNetworkCalls
import com.zoho.gc.livechat.asService.network.ZDGCNewNetworkInterface
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.ServerUrlInterceptor
import fg.x_2
import rh.a0_2
import app.network.json.a_2

class GCChatFragment : Fragment() {
    var viewModel: GCChatViewModel? = null

    // Selects which of the two ids is used when the chat data is cleared.
    var usePrimaryId = false
    /**
     * Both ids are lateinit, so reading the one picked by usePrimaryId before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var primaryId: String
    lateinit var secondaryId: String

    // Builds the chat network service for the given server URL.
    object NetworkServiceCreator : Function1<String, GcNetworkCalls> {
        /**
         * Each call builds a new client and service for the URL given, so a changed server URL
         * needs a new call.
         */
        override fun invoke(serverUrl: String): GcNetworkCalls {
            LiveChatNetworkProvider()
            val clientBuilder = ZohoNetworkProvider.getClientBuilder()
            // The interceptor and the builder get the same serverUrl.
            clientBuilder.a(ServerUrlInterceptor(serverUrl))
            val client = x_2(clientBuilder)
            val retrofitBuilder = a0_2.b_2()
            retrofitBuilder.b(serverUrl)
            retrofitBuilder.a(a_2.c())
            // The client is assigned before c() builds the service below.
            retrofitBuilder.b = client
            return ChatNetworkService(
                    retrofitBuilder.c().b(ZDGCNewNetworkInterface::class.java)
            )
        }
    }
}
