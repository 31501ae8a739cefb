/*
 * Watches the stored session for the view model's id on IO threads, passing each emission to
 * InitChatResultHandler and any error to ErrorConsumer.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.database.SessionDao
import repository.ChatRepository
import io.reactivex.schedulers.Schedulers

fun GetSessionLambda(viewModel: GCChatViewModel) {
    val localDataSource = ((viewModel.localDataSource as ChatRepository).sessionDao as SessionDao).observeSessionByAppId(viewModel.id)
    localDataSource.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .subscribe(InitChatResultHandler(viewModel), ErrorConsumer())
}
