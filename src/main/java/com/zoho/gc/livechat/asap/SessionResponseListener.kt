/*
 * Sets the view model's loading flag to true when the session response has HTTP status 200. Any
 * other status leaves the flag unchanged.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import retrofit2.Response

class SessionResponseListener(
    private val viewModel: ChatViewModel
) : ResultCallback<ZDGCSession> {
    override fun onResult(response: Response<ZDGCSession>) {
       if(response.code() == 200){
           viewModel.loading.value = true
       }
    }
}
