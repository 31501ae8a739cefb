package com.zoho.gc.livechat.asZia

import androidx.lifecycle.viewModelScope
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The bot's stored session (found at start, or stored once started) becomes the current one; its
 * messages and newest message follow.
 */
class ZiaSessionConsumer(private val viewModel: ZiaChatViewModel) : Consumer<ZDGCSessionEntity> {
    override fun accept(value: ZDGCSessionEntity) {
        // The view model's live data is set on the main thread.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.setCurrentSessionId(value.sessionId)
            // The session id is set before history is loaded and before the last-message
            // coroutine starts.
            viewModel.getHistory(viewModel.id)
            LastMessageCoroutine(viewModel).invokeSuspend()
        }
    }
}
