/*
 * Starts chat setup for a GCChatViewModel when run as an RxJava Action, by launching a
 * ChatSetupCoroutine and requesting auth headers with a mode 1 ContactSyncLambda callback.
 */
package com.zoho.gc.livechat.asService;

import com.zoho.gc.livechat.GCBaseViewModel;

import androidx.lifecycle.ViewModelKt;

import io.reactivex.functions.Action;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;

public final class ChatSetupAction implements Action {

    public final GCChatViewModel viewModel;

    @Override
    public final void run() {
        // launch returns without waiting for the coroutine, so the header request below is not
        // ordered after it.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new ChatSetupCoroutine(viewModel, null));
        GCBaseViewModel.fetchAuthHeaders(new ContactSyncLambda(1, viewModel));
    }

    public ChatSetupAction(GCChatViewModel viewModel){
        this.viewModel = viewModel;
    }
}
