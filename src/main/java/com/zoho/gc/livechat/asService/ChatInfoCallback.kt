package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.asService.network.GcNetworkCalls
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.pojo.ZDGCInfo
import rh.z_2

class ChatInfoCallback(
        private val viewModel: GCChatViewModel,
        private val serviceFactory : (String) -> GcNetworkCalls
) : k2.ApiCallback<ZDGCInfo>() {
    override fun onSuccess(response: z_2<ZDGCInfo>?) {
        // A null response or body skips initChat(), unlike onFailure.
        response?.b?.let {
            viewModel.chatInfo.k(it)
            // The global serverUrl is set before the service is rebuilt, so both use the same
            // server.
            NetworkConfig.serverUrl = it.serverUrl
            viewModel.network = serviceFactory(it.serverUrl)
            viewModel.initChat()
        }
    }

    /**
     * On failure the chat still starts, with the previous network service.
     */
    override fun onFailure(exception: Exception?) {
        viewModel.initChat()
    }
}
