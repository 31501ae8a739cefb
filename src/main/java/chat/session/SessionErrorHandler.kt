package chat.session

import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

/**
 * Implementation for handling errors with sessions.
 */
class SessionErrorHandler : ErrorCallback {

    // Holds the view model, the network interface or the thread checked by assertSameThread.
    @JvmField
    var target: Any? = null

    constructor(viewModel: ChatViewModel) {
        target = viewModel
    }

    constructor(networkInterface: ZDASAPGCNetworkInterface){
        this.target = networkInterface
    }

    constructor()

    /**
     * This acts only when target is a ChatViewModel; a handler built with the other constructors
     * does nothing here.
     */
    override fun onError(error: Exception) {
        // A 403 whose error code is INVALID_DATA marks the session expired. The last-message
        // reload below runs for every error either way.
        if(error is ApiException &&
            error.response.code() == HttpURLConnection.HTTP_FORBIDDEN &&
            error.errorCode == ERROR_CODE.INVALID_DATA.name) {
            (target as? ChatViewModel)?.sessionInfoLiveData?.value = ZDGCSessionInfo.SESSION_EXPIRED
        }

        (target as? ChatViewModel)?.let { viewModel ->
            viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                viewModel.getLastMessageCoroutine()
            }

        }

    }
}
