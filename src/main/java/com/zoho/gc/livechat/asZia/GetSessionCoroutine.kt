package com.zoho.gc.livechat.asZia

import com.zoho.gc.livechat.asService.ErrorConsumer
import repository.ChatRepository
import io.reactivex.schedulers.Schedulers

class GetSessionCoroutine(
    private val viewModel: ZiaChatViewModel
) {
    /**
     * Throws ClassCastException unless localDataSource is a ChatRepository. Both subscription
     * and observation run on the io scheduler.
     */
    fun run() {
        val sessionDataSource = viewModel.localDataSource as ChatRepository
        sessionDataSource.observeSessionByAppId(viewModel.id)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                ZiaSessionConsumer(viewModel),
                ErrorConsumer()
            )
    }
}
