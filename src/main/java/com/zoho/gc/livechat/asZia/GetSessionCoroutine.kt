package com.zoho.gc.livechat.asZia

import app.dispatch.DispatchingCallback
import app.events.FailureCallback
import repository.ChatRepository
import io.reactivex.schedulers.Schedulers

class GetSessionCoroutine(
    private val viewModel: ZiaChatViewModel
) {
    /**
     * Throws ClassCastException unless sessionDataSource is a ChatRepository. Both subscription
     * and observation run on the io scheduler.
     */
    fun run() {
        val sessionDataSource = viewModel.sessionDataSource as ChatRepository
        sessionDataSource.observeSessionByAppId(viewModel.botOrFlowId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                DispatchingCallback(8, viewModel),
                FailureCallback(2)
            )
    }
}
