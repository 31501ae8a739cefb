/*
 * Marks the session expired when a request fails with an ApiException that has HTTP status 403 and
 * error code INVALID_DATA. Every other exception is ignored.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo

class SessionErrorListener(
    private val viewModel: ChatViewModel
) : ErrorCallback {
    override fun onError(exception: Exception) {
        if (exception !is ApiException) return
        if (exception.response.code() == 403 && exception.errorCode == ERROR_CODE.INVALID_DATA.name) {
            viewModel.sessionInfoLiveData.value = ZDGCSessionInfo.SESSION_EXPIRED
        }
    }
}
