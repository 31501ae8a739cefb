package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.SessionDao
import data.ChatRepository
import io.reactivex.schedulers.Schedulers

class GetSessionCoroutine(private val viewModel: ChatViewModel) {
    fun run() {
        val repository = viewModel.chatRepository as ChatRepository
        val appId = viewModel.appId
        // Both subscribe and observe use io, so onSessionLoaded runs off the main thread. Errors
        // are swallowed.
        val scheduler = Schedulers.io()
        (repository.localDataSource as SessionDao).getSessionByAppId(appId)
            .subscribeOn(scheduler)
            .observeOn(scheduler)
            .subscribe({ sessionFromDB ->
                viewModel.onSessionLoaded(sessionFromDB)
            }, {
            })
    }
}
