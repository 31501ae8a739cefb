package com.zoho.gc.livechat.asService

import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A stored session of the chat's bot or flow (found at start, or stored after it was started):
 * it becomes the current session, whose messages the chat then shows.
 */
class InitChatResultHandler(private val viewModel: GCChatViewModel) : Consumer<ZDGCSessionEntity> {
    override fun accept(entity: ZDGCSessionEntity) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.setCurrentSessionId(entity.sessionId)
            viewModel.getHistory(viewModel.id)
        }
    }
}
