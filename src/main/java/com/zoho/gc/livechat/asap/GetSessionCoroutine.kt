package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.asService.ErrorConsumer
import repository.ChatRepository
import io.reactivex.schedulers.Schedulers

class GetSessionCoroutine(private val viewModel: ChatViewModel) {
    fun run() {
        val repository = viewModel.localDataSource as ChatRepository
        val appId = viewModel.appId
        // Both subscribe and observe use io; the consumer moves to the main thread. Errors are
        // only logged.
        val scheduler = Schedulers.io()
        repository.observeSessionByAppId(appId)
            .subscribeOn(scheduler)
            .observeOn(scheduler)
            .subscribe(SessionCreatedConsumer(viewModel), ErrorConsumer())
    }
}
