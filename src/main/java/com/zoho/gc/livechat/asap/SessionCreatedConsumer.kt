package com.zoho.gc.livechat.asap

import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch

/**
 * The app's stored session (found at start, or stored once started) becomes the current one and
 * its real-time connection starts.
 */
class SessionCreatedConsumer(private val viewModel: ChatViewModel) : Consumer<ZDGCSessionEntity> {
    override fun accept(entity: ZDGCSessionEntity) {
        // The view model's live data is set on the main thread.
        viewModel.viewModelScope.launch(viewModel.mainDispatcher) {
            viewModel.setCurrentSessionId(entity.sessionId)
            // The user's messaging id is the session's WMS id.
            val userId = entity.wmsId
            // The user id goes to the view model and the global setter before
            // onSessionCreated, which receives the view model's copy.
            viewModel.userId = userId
            ZohoGC.userId = userId
            ChatViewModel.onSessionCreated(viewModel, entity, viewModel.userId)
        }
    }
}
