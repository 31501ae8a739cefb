package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.network.ResultCallback
import response.UploadResponse
import java.util.Hashtable

class HistoryFetchCallback(private val viewModel: ChatViewModel): ResultCallback<Hashtable<String, Any>> {
    override fun onResult(response: UploadResponse<Hashtable<String, Any>>) {
        GCBaseViewModel.fetchAuthHeaders { headers ->
            ChatViewModel.loadConversation(viewModel, viewModel.currentSessionId, headers, 0, 5)
        }
    }
}
