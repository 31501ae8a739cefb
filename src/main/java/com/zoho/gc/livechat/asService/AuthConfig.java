package com.zoho.gc.livechat.asService;

import com.zoho.desk.asap.asap_tickets.databinders.ContactSyncLambda;
import com.zoho.gc.livechat.GCBaseViewModel;

import app.core.AppUtils;

import coroutines.internal.CoroutineInternals;

import kotlinx.coroutines.Dispatchers;

public final class AuthConfig implements le.a_2 {

    public final GCChatViewModel viewModel;

    @Override
    public final void run() {
        // The setup coroutine is launched first, then auth headers are requested; both run in the
        // view model's scope and lifecycle.
        CoroutineInternals.launch(AppUtils.getViewModelScope(viewModel), Dispatchers.b, null,
                new ChatSetupCoroutine(viewModel, null), 2);
        GCBaseViewModel.fetchAuthHeaders(new ContactSyncLambda(1, viewModel));
    }

    public AuthConfig(GCChatViewModel viewModel){
        this.viewModel = viewModel;
    }
}
