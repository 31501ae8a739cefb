/*
 * Ignores the response body entirely. Once auth headers are fetched, it reloads the current
 * session's conversation with the arguments 0 and 5.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.network.ResultCallback
import retrofit2.Response
import java.util.Hashtable

class HistoryFetchCallback(private val viewModel: ChatViewModel): ResultCallback<Hashtable<String, Any>> {
    override fun onResult(response: Response<Hashtable<String, Any>>) {
        GCBaseViewModel.fetchAuthHeaders { headers ->
            viewModel.loadConversation(viewModel.currentSessionId, headers, 0, 5)
        }
    }
}
