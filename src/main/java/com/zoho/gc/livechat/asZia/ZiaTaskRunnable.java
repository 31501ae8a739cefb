package com.zoho.gc.livechat.asZia;

import com.zoho.gc.livechat.GCBaseViewModel;
import com.zoho.gc.livechat.asap.ChatSessionCoroutine;
import com.zoho.gc.livechat.asap.ChatViewModel;

import app.core.AppUtils;

import coroutines.internal.CoroutineInternals;

import kotlinx.coroutines.Dispatchers;

public final class ZiaTaskRunnable implements le.a_2 {

    public final int mode;// 0 -> Zia chat view model, otherwise -> ASAP chat view model
    public final GCBaseViewModel host;


    public ZiaTaskRunnable(GCBaseViewModel viewModel, final int mode) {
        this.mode = mode;
        this.host = viewModel;
    }

    @Override
    public final void run() {
        // Mode 0 requires a ZDZiaChatViewModel host, any other mode a ChatViewModel; a wrong host
        // throws ClassCastException.
        switch (mode) {
            case 0:
                ZDZiaChatViewModel viewModel = (ZDZiaChatViewModel) host;
                CoroutineInternals.launch(AppUtils.getViewModelScope(viewModel), Dispatchers.b,
                        null, new GetSessionCoroutine(viewModel, null), 2);
                GCBaseViewModel.fetchAuthHeaders(new ChatInitiateFunction(1, viewModel));
                break;

            case 1:
            default:
                ChatViewModel chatViewModel = (ChatViewModel) host;
                // Unlike the Zia path, this uses the view model's own ioDispatcher.
                CoroutineInternals.launch(AppUtils.getViewModelScope(chatViewModel), chatViewModel.ioDispatcher,
                        null, new ChatSessionCoroutine(chatViewModel, null), 2);
                // Both branches launch the session coroutine before requesting auth headers; the
                // first argument to ChatInitiateFunction matches the view model type.
                GCBaseViewModel.fetchAuthHeaders(new ChatInitiateFunction(2, chatViewModel));
                break;
        }
    }
}
