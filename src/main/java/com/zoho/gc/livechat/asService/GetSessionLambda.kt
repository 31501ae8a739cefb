package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.database.SessionDao
import repository.ChatRepository
import scheduling.ObservableMapper

fun GetSessionLambda(viewModel: GCChatViewModel) {
    // These casts throw unless localDataSource is a ChatRepository whose sessionDao is a
    // SessionDao.
    val localDataSource = ((viewModel.localDataSource as ChatRepository).sessionDao as SessionDao).observeSessionByAppId(viewModel.chatId)
    localDataSource.subscribeOn(ObservableMapper.scheduler).observeOn(ObservableMapper.scheduler)
        .subscribe(ViewModelConsumer(6, viewModel), ErrorConsumer())
}
