package com.zoho.gc.livechat.asZia;

import com.zoho.gc.livechat.GCBaseViewModel;
import com.zoho.gc.livechat.asap.GetSessionCoroutine;
import com.zoho.gc.livechat.asap.ChatViewModel;

import io.reactivex.functions.Action;



public final class ZiaTaskRunnable implements Action {

    public final int mode;// 0 -> Zia chat view model, otherwise -> ASAP chat view model
    public final GCBaseViewModel host;


    public ZiaTaskRunnable(GCBaseViewModel viewModel, final int mode) {
        this.mode = mode;
        this.host = viewModel;
    }

    @Override
    public final void run() {
        // Mode 0 requires a ZiaChatViewModel host, any other mode a ChatViewModel; a wrong host
        // throws ClassCastException.
        switch (mode) {
            case 0:
                ZiaChatViewModel viewModel = (ZiaChatViewModel) host;
                // The session watch subscribes on its own scheduler.
                new com.zoho.gc.livechat.asZia.GetSessionCoroutine(viewModel).run();
                GCBaseViewModel.fetchAuthHeaders(new ChatInitiateFunction(1, viewModel));
                break;

            case 1:
            default:
                ChatViewModel chatViewModel = (ChatViewModel) host;
                // The session watch subscribes on its own scheduler.
                new GetSessionCoroutine(chatViewModel).run();
                // Both branches launch the session coroutine before requesting auth headers; the
                // first argument to ChatInitiateFunction matches the view model type.
                GCBaseViewModel.fetchAuthHeaders(new ChatInitiateFunction(2, chatViewModel));
                break;
        }
    }
}
