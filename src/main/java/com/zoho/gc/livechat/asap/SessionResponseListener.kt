package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import http.UploadResponse

class SessionResponseListener(
    private val viewModel: ChatViewModel
) : ResultCallback<ZDGCSession> {
    /**
     * Only an HTTP 200 sets loading to true. Any other status leaves it unchanged.
     */
    override fun onResult(response: UploadResponse<ZDGCSession>) {
       if(response.httpResponse.statusCode == 200){
           viewModel.loading.value = true
       }
    }
}
