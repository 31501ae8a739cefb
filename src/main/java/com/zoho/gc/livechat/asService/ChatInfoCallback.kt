/*
 * Applies fetched chat info: stores it, points the shared server URL and the view model's network
 * calls at its server, then starts the chat.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.asService.network.GcNetworkCalls
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.pojo.ZDGCInfo
import callback.ApiCallback
import retrofit2.Response

class ChatInfoCallback(
        private val viewModel: GCChatViewModel,
        private val serviceFactory : (String) -> GcNetworkCalls
) : ApiCallback<ZDGCInfo>() {
    override fun onResponse(response: Response<ZDGCInfo>?) {
        // A null response or body changes nothing and does not start the chat.
        response?.body()?.let {
            viewModel.chatInfo.value = it
            NetworkConfig.serverUrl = it.serverUrl
            viewModel.network = serviceFactory(it.serverUrl)
            viewModel.initChat()
        }
    }

    override fun onFailure(exception: Exception) {
        viewModel.initChat()
    }
}
